package d.wls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread.
 */
public final class ToastsService {

	/**
	 * Shows a short toast on the main thread.
	 *
	 * @param context
	 *            the context
	 * @param resId
	 *            the string resource ID of the text
	 */
	public static void toastShort(final Context context, final int resId) {
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper())
				.post(() -> Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show());
	}

	private ToastsService() {}

}
