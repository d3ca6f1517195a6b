package d.iab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the store app under Robolectric: makes IabHelper's bindService of the
 * store's billing intent reach the store stand-in, as a device finds the store app's service.
 */
public final class StoreHost {

	public static void register() {
		register(StoreBillingService.class);
	}

	/**
	 * Registers the given stand-in instead (tests only: a paid one).
	 */
	static void register(Class<? extends Service> store) {
		Service service = Robolectric.setupService(store);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", store.getName()), service.onBind(bind));
	}

	private StoreHost() {
	}
}
