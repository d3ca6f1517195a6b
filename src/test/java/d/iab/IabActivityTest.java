package d.iab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.activities.MainActivity;
import app.kit.AppSettings;
import app.kit.PlayStore;
import app.kit.Sku;

import com.android.vending.billing.StoreBillingService;

import d.iab.IabActivity.IntentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Remove ads and subscriptions: Home, AdRemovalFragment, MainActivity, IabActivity, the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void register() {
		StoreHost.register();
	}

	/** Lets IabActivity's threads (time check, inventory) run and the main looper follow. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 5 seconds and idles the main looper on each pass, so results
		// that IabActivity's threads post get handled.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static ShadowActivity run(Intent intent) throws InterruptedException {
		Activity iab = Robolectric.buildActivity(IabActivity.class, intent).setup().get();
		// IabActivity has set its result code by the time it is finishing.
		await(iab::isFinishing);
		return shadowOf(iab);
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void removeAdsEndsUnpaidWithTheErrorToast() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		click(main.findViewById(R.id.cmd__remove_ads));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only closes the dialog; the second pass below goes on to the purchase.
		click(dialog.findViewById(R.id.cmd__cancel));
		assertFalse(dialog.isShowing());

		click(main.findViewById(R.id.cmd__remove_ads));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cmd__remove_ads));
		// The dialog's remove-ads button starts IabActivity for a result, with the SKU as a
		// serializable extra.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Sku.REMOVE_ADS_FOREVER.id, ((Sku) started.intent.getSerializableExtra(IabActivity.EXTRA_SKU)).id);
		ShadowActivity iab = run(started.intent);
		assertEquals(IabActivity.RESULT_ERROR, iab.getResultCode());

		// Hands IabActivity's result back to MainActivity as the system would.
		shadowOf(main).receiveResult(started.intent, iab.getResultCode(), iab.getResultIntent());
		shadowOf(getMainLooper()).idle();
		assertEquals(context.getString(R.string.msg__unknown_error_try_again), ShadowToast.getTextOfLatestToast());
		assertFalse(AppSettings.userPurchasedAdRemoval(context));
		assertFalse(main.isFinishing());
	}

	@Test
	public void verifyAndConsumeFindNoPurchaseAndTheTimeCheckRunsUnlessSkipped() throws Exception {
		String key = PlayStore.getLicenseKey(context);
		// The license key is empty in this build, and every IntentBuilder below is given it.
		assertEquals("", key);
		ArrayList<d.iab.Sku> skus = new ArrayList<>(Arrays.asList(Sku.REMOVE_ADS_FOREVER, Sku.METRONOME_SUBSCRIPTION));
		assertEquals(IabActivity.RESULT_NOT_FOUND, run(IntentBuilder.newPurchasesVerifier(context, key, skus)
				.setDontVerifyServerTime(true).build()).getResultCode());
		assertEquals(IabActivity.RESULT_NOT_FOUND, run(IntentBuilder.newPurchaseConsumer(context, key, Sku.REMOVE_ADS_FOREVER)
				.setDontVerifyServerTime(true).build()).getResultCode());
		// Without setDontVerifyServerTime the time check runs, and here it ends the flow with
		// RESULT_TIME_VERIFICATION_FAILED.
		assertEquals(IabActivity.RESULT_TIME_VERIFICATION_FAILED, run(IntentBuilder.newPurchasesVerifier(context, key, skus)
				.build()).getResultCode());
		// A purchase with no SKU makes IabActivity's create throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(IabActivity.class,
				IntentBuilder.newPurchase(context, key, null).build()).create());
	}

	@Test
	public void aPaidResultStoresThePurchaseAndRestartsWithoutAds() throws Exception {
		// Four cases: RESULT_OK and RESULT_EXISTED each count as paid, for both the ad removal and
		// the subscription.
		for (int resultCode : new int[] {Activity.RESULT_OK, IabActivity.RESULT_EXISTED}) {
			for (boolean subscription : new boolean[] {false, true}) {
				// Clears both stored flags, because the settings persist from one pass to the
				// next.
				AppSettings.setUserPurchasedAdRemoval(context, false);
				AppSettings.setUserHasSubscription(context, false);
				MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
				if (subscription) main.startPurchasingMetronomeSubscription();
				else main.startPurchasingMetronomeNoAds();
				// Delivers the result code straight to MainActivity with an empty Intent, without
				// running IabActivity.
				shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, new Intent());

				assertTrue(subscription ? AppSettings.userHasSubscription(context) : AppSettings.userPurchasedAdRemoval(context));
				assertTrue(main.isFinishing());
				// MainActivity finishes and starts itself again; the restarted instance is built
				// from the intent it started.
				MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
						shadowOf(main).getNextStartedActivity()).setup().get();
				shadowOf(getMainLooper()).idle();
				assertEquals(View.GONE, restarted.findViewById(R.id.cmd__remove_ads).getVisibility());
				assertEquals(0, ((ViewGroup) restarted.findViewById(R.id.ad_view_container)).getChildCount());
			}
		}
	}

	/** Test-only paid store: its buy intent holds the bought purchase, signed with the test's key. */
	public static final class PaidStore extends StoreBillingService {

		/**
		 * Set by the test before the service is bound, since Robolectric creates the service
		 * itself.
		 */
		static KeyPair keys;

		@Override
		protected Bundle getBuyIntent(String sku, String type, String developerPayload) {
			// Builds the purchase JSON that the store would return, with a purchase time of 1 and
			// a token of "t".
			String json = "{\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"developerPayload\":\""
					+ developerPayload + "\",\"purchaseToken\":\"t\"}";
			try {
				// Signs the UTF-8 bytes of the JSON with SHA1withRSA and puts the Base64 signature
				// (flags 0) under the billing API's result extras.
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(keys.getPrivate());
				signature.update(json.getBytes("UTF-8"));
				Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", json)
						.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), 0));
				Bundle response = new Bundle();
				// Wraps the bought intent in a PendingIntent, which IabActivity launches through
				// an intent sender.
				response.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0, bought, PendingIntent.FLAG_IMMUTABLE));
				return response;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void aPaidStoresPurchaseDoesNotPassTheAppsKey() throws Exception {
		// A new RSA pair that is unrelated to the app's license key.
		PaidStore.keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		StoreHost.register(PaidStore.class);
		Activity iab = Robolectric.buildActivity(IabActivity.class, IntentBuilder.newPurchase(context,
				PlayStore.getLicenseKey(context), Sku.REMOVE_ADS_FOREVER).setDontVerifyServerTime(true).build()).setup().get();
		// Waits until IabActivity has launched the buy intent sender.
		await(() -> shadowOf(iab).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest buy = shadowOf(iab).getLastIntentSenderRequest();
		// Returns the intent saved in the PendingIntent as the store's result, just as a completed
		// purchase would come back.
		shadowOf(iab).callOnActivityResult(buy.requestCode, Activity.RESULT_OK,
				shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent());
		// The signature does not verify against the app's key, so the purchase ends in
		// RESULT_ERROR.
		assertEquals(IabActivity.RESULT_ERROR, shadowOf(iab).getResultCode());
	}
}
