package d.fad7;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A fragment that works both as a plain fragment (for example a page of a pager) and as an
 * {@link AlertDialog} (with {@link #show(FragmentManager)}).
 * <p>
 * Everything set on it is kept in its arguments (or, for {@link #setCancellable(boolean)}, in
 * {@link DialogFragment}'s state), so it survives recreation. Its buttons and its
 * dismiss message go to the {@link Fad7Handler}s added with {@link #addFad7Handlers(Fad7Handler...)}.
 * </p>
 * <h2>Views</h2>
 * When shown as a dialog, the alert dialog's view is built by {@link #onCreateView(LayoutInflater,
 * android.view.ViewGroup, Bundle)} with a special inflater, then passed to
 * {@link #onViewCreated(View, Bundle)}. Subclasses tell that inflater apart with
 * {@link #isUsedForAlertDialog(LayoutInflater)}:
 *
 * <pre>
 * if (getShowsDialog() &amp;&amp; !isUsedForAlertDialog(inflater)) return null;
 * </pre>
 */
public class Fad7 extends DialogFragment {

	private static final String ID = "6b4bbd1e-4e6f8a2c-95d0c2b1-3c7e0f5d.Fad7";

	private static final String EXTRA_ICON = ID + ".icon";
	private static final String EXTRA_TASK_ID = ID + ".task_id";
	private static final String EXTRA_HANDLER_IDS = ID + ".handler_ids";
	private static final String EXTRA_POSITIVE_BUTTON = ID + ".positive_button";
	private static final String EXTRA_NEGATIVE_BUTTON = ID + ".negative_button";
	private static final String EXTRA_ON_DISMISS_MESSAGE = ID + ".on_dismiss_message";
	private static final String STATE_SETTINGS = ID + ".settings";

	/**
	 * Message codes of the buttons, as {@link Message#what}.
	 */
	private static final int MSG_POSITIVE_BUTTON = -3;
	private static final int MSG_NEGATIVE_BUTTON = -4;

	/**
	 * Inflaters built for alert dialogs' views. Weak, so they go with their dialogs.
	 */
	private static final Set<LayoutInflater> ALERT_DIALOG_INFLATERS = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LayoutInflater, Boolean>()));

	/**
	 * Settings by their IDs (see {@link #getSettingsId()}). They outlive the fragments, so a fresh
	 * fragment may find the edits of an earlier one: clear them when that matters.
	 */
	private static final Map<Object, Bundle> SETTINGS = new HashMap<>();

	private BroadcastReceiver gi3Receiver;

	private boolean destroyingView;

	public Fad7() {
		// Callers use getArguments() right after construction.
		setArguments(new Bundle());
	}

	/**
	 * @param inflater
	 *            the inflater given to {@code onCreateView()}
	 * @return {@code true} if the inflater is the one used to build the view of an alert dialog
	 */
	public static boolean isUsedForAlertDialog(LayoutInflater inflater) {
		return inflater != null && ALERT_DIALOG_INFLATERS.contains(inflater);
	}

	// =========================================================================
	// SETTERS
	// =========================================================================

	/**
	 * Calls {@link #setCancelable(boolean)}, whose value {@link DialogFragment} keeps across
	 * recreation.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setCancellable(boolean cancellable) {
		setCancelable(cancellable);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setIcon(int resId) {
		getArguments().putInt(EXTRA_ICON, resId);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setTaskId(String taskId) {
		getArguments().putString(EXTRA_TASK_ID, taskId);
		return (T) this;
	}

	/**
	 * Only the handlers' IDs are kept: see {@link Fad7Handler}.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fad7> T addFad7Handlers(Fad7Handler... handlers) {
		ArrayList<String> ids = getArguments().getStringArrayList(EXTRA_HANDLER_IDS);
		if (ids == null) ids = new ArrayList<>();
		for (Fad7Handler handler : handlers) {
			String id = handler.fad7HandlerId();
			if (!ids.contains(id)) ids.add(id);
		}
		getArguments().putStringArrayList(EXTRA_HANDLER_IDS, ids);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setPositiveButton(int resId) {
		getArguments().putInt(EXTRA_POSITIVE_BUTTON, resId);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setNegativeButton(int resId) {
		getArguments().putInt(EXTRA_NEGATIVE_BUTTON, resId);
		return (T) this;
	}

	/**
	 * @param message
	 *            the message sent to the handlers when the dialog is dismissed
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fad7> T setOnDismissListener(Message message) {
		getArguments().putParcelable(EXTRA_ON_DISMISS_MESSAGE, message);
		return (T) this;
	}

	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, getClass().getName());
	}

	// =========================================================================
	// SETTINGS
	// =========================================================================

	/**
	 * @return the ID of the settings: fragments with the same ID share them
	 */
	protected Object getSettingsId() {
		return getClass().getName();
	}

	/**
	 * @return the settings, apart from the arguments; usable at any time, even before
	 *         {@link #onCreate(Bundle)}
	 */
	public Bundle getSettings() {
		synchronized (SETTINGS) {
			Bundle result = SETTINGS.get(getSettingsId());
			if (result == null) {
				result = new Bundle();
				SETTINGS.put(getSettingsId(), result);
			}
			return result;
		}
	}

	/**
	 * @param index
	 *            the index of the value
	 * @return the value, or {@code null} if there is none at that index
	 */
	public CharSequence getCharSequenceValue(int index) {
		return null;
	}

	/**
	 * @return {@code true} if this fragment handled the back press
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void finishActivity() {
		Activity activity = getActivity();
		if (activity != null) activity.finish();
	}

	/**
	 * @return the theme for {@link AlertDialog.Builder}, or {@code 0} for the default one
	 */
	protected int getThemeForDialogBuilder() {
		return 0;
	}

	// =========================================================================
	// LIFECYCLE
	// =========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Settings lost with the process come back from the saved state.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SETTINGS)) {
			synchronized (SETTINGS) {
				SETTINGS.put(getSettingsId(), savedInstanceState.getBundle(STATE_SETTINGS));
			}
		}
		super.onCreate(savedInstanceState);

		IntentFilter filter = shouldUseGi3();
		if (filter != null) {
			gi3Receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveGi3Broadcast(this, intent, intent.getAction(), intent.getData());
				}

			};
			LocalBroadcastManager.getInstance(requireContext()).registerReceiver(gi3Receiver, filter);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(STATE_SETTINGS, getSettings());
	}

	@Override
	public void onDestroy() {
		if (gi3Receiver != null) {
			LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(gi3Receiver);
			gi3Receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
				getThemeForDialogBuilder());

		if (args.getInt(EXTRA_ICON) != 0) builder.setIcon(args.getInt(EXTRA_ICON));
		if (args.containsKey(EXTRA_POSITIVE_BUTTON)) {
			builder.setPositiveButton(args.getInt(EXTRA_POSITIVE_BUTTON),
					(dialog, which) -> sendFad7Msg(Message.obtain(null, MSG_POSITIVE_BUTTON)));
		}
		if (args.containsKey(EXTRA_NEGATIVE_BUTTON)) {
			builder.setNegativeButton(args.getInt(EXTRA_NEGATIVE_BUTTON),
					(dialog, which) -> sendFad7Msg(Message.obtain(null, MSG_NEGATIVE_BUTTON)));
		}

		// A new inflater of its own, so that the fragment's own inflater is not taken for it.
		LayoutInflater inflater = LayoutInflater.from(builder.getContext())
				.cloneInContext(builder.getContext());
		ALERT_DIALOG_INFLATERS.add(inflater);
		View view = onCreateView(inflater, null, savedInstanceState);
		if (view != null) builder.setView(view);

		AlertDialog result = builder.create();
		if (view != null) onViewCreated(view, savedInstanceState);
		return result;
	}

	@Override
	public void onDestroyView() {
		destroyingView = true;
		super.onDestroyView();
		destroyingView = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A dialog that goes with its view (as on recreation) is not dismissed by the user.
		Message message = getArguments().getParcelable(EXTRA_ON_DISMISS_MESSAGE);
		if (message != null && !destroyingView) sendFad7Msg(message);
	}

	// =========================================================================
	// HANDLERS
	// =========================================================================

	/**
	 * Sends a copy of the message to each handler that can be found.
	 */
	private void sendFad7Msg(Message message) {
		ArrayList<String> ids = getArguments().getStringArrayList(EXTRA_HANDLER_IDS);
		if (ids == null) return;
		String taskId = getArguments().getString(EXTRA_TASK_ID);
		for (String id : ids) {
			Fad7Handler handler = findFad7Handler(id);
			if (handler != null) handler.handleFad7Msg(this, taskId, Message.obtain(message));
		}
	}

	private Fad7Handler findFad7Handler(String id) {
		if (this instanceof Fad7Handler && id.equals(((Fad7Handler) this).fad7HandlerId()))
			return (Fad7Handler) this;
		FragmentActivity activity = getActivity();
		if (activity == null) return null;
		if (activity instanceof Fad7Handler && id.equals(((Fad7Handler) activity).fad7HandlerId()))
			return (Fad7Handler) activity;
		return findFad7Handler(activity.getSupportFragmentManager(), id);
	}

	private static Fad7Handler findFad7Handler(FragmentManager fragmentManager, String id) {
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof Fad7Handler
					&& id.equals(((Fad7Handler) fragment).fad7HandlerId()))
				return (Fad7Handler) fragment;
			if (fragment.getHost() != null) {
				Fad7Handler result = findFad7Handler(fragment.getChildFragmentManager(), id);
				if (result != null) return result;
			}
		}
		return null;
	}

	// =========================================================================
	// GI3
	// =========================================================================

	/**
	 * @return a filter of in-app broadcasts to receive while this fragment is alive, or
	 *         {@code null} for none
	 */
	protected IntentFilter shouldUseGi3() {
		return null;
	}

	protected void onReceiveGi3Broadcast(BroadcastReceiver receiver, Intent intent, String action,
			Uri data) {
		// Nothing here.
	}

}
