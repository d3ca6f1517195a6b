package d.fad7;

import android.os.Message;

/**
 * Receives the messages of a {@link Fad7}: its buttons and its dismiss message.
 * <p>
 * A {@link Fad7} keeps only the {@link #fad7HandlerId()}s of its handlers, and looks them up
 * again among the activity and its fragments each time it sends a message. So a handler is still
 * found after the dialog or the handler itself was recreated.
 * </p>
 */
public interface Fad7Handler {

	/**
	 * @return an ID that stays the same across recreation of this handler
	 */
	String fad7HandlerId();

	/**
	 * @param fad7
	 *            the sender
	 * @param taskId
	 *            the task ID given to {@link Fad7#setTaskId(String)}, may be {@code null}
	 * @param message
	 *            the message: {@code what == -3} for the positive button, {@code -4} for the
	 *            negative one, or the message given to {@link Fad7#setOnDismissListener(Message)}
	 */
	void handleFad7Msg(Fad7 fad7, String taskId, Message message);

}
