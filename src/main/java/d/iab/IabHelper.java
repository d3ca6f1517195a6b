package d.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, checks that billing is
 * supported, queries the owned purchases, runs the purchase flow through the store's buy intent
 * and consumes purchases. Every purchase the store reports is verified against its signature with
 * the app's public key; one that fails is never handed on.
 * <p>
 * Listeners are called on the main thread. Call {@link #dispose()} when done.
 * </p>
 */
public class IabHelper {

	// ====================================================================================================
	// Billing API
	// ====================================================================================================

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	// ====================================================================================================
	// Response codes of this helper
	// ====================================================================================================

	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_SERVICE_UNAVAILABLE = -1008;
	private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	// ====================================================================================================
	// Fields
	// ====================================================================================================

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mDebugLog;
	private boolean mDisposed;
	private boolean mSubscriptionsSupported;
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	// The purchase flow in progress.
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param ctx
	 *            the context; its application context binds the service.
	 * @param base64PublicKey
	 *            the app's public key from the store, base64 encoded (X.509). Purchases are
	 *            verified with it: with an empty or bad key, none passes.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app billing. The listener
	 * gets the result.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(binder);
				listener.onIabSetupFinished(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Queries the owned purchases (items, and subscriptions where supported) in the background.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory, ITEM_TYPE_INAPP);
					if (result.isSuccess() && mSubscriptionsSupported)
						result = queryPurchases(inventory, ITEM_TYPE_SUBS);
				} catch (Exception e) {
					Log.e(Iab.TAG, e.getMessage(), e);
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				logDebug(finalResult.toString());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, Iab.TAG + ".queryInventory").start();
	}

	/**
	 * Consumes an owned item (subscriptions cannot be consumed) in the background.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IabResult result;
				if (!ITEM_TYPE_INAPP.equals(purchase.mItemType)) {
					result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '"
							+ purchase.mItemType + "' can't be consumed.");
				} else if (TextUtils.isEmpty(purchase.mToken)) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token.");
				} else {
					try {
						int response = mService.consumePurchase(API_VERSION,
								mContext.getPackageName(), purchase.mToken);
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed "
								: "Error consuming ") + purchase.getSku());
					} catch (Exception e) {
						Log.e(Iab.TAG, e.getMessage(), e);
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming: " + e);
					}
				}
				final IabResult finalResult = result;
				logDebug(finalResult.toString());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!mDisposed) listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, Iab.TAG + ".consume").start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Gets the store's buy intent for the SKU and starts it for a result, which
	 * {@link #handleActivityResult(int, int, Intent)} reads. Failures go to the listener at once.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
					"Subscriptions are not available."), null);
			return;
		}

		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
					sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			mRequestCode = requestCode;
			mPurchasingItemType = itemType;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(Iab.TAG, e.getMessage(), e);
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to start the purchase of " + sku + ": " + e), null);
		}
	}

	/**
	 * Reads the result of the store's buy intent. Call it from the activity's onActivityResult.
	 * 
	 * @return {@code true} if the result belonged to the purchase flow in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		int response = getResponseCode(data == null ? null : data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(mPurchasingItemType, purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (Exception e) {
					Log.e(Iab.TAG, e.getMessage(), e);
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response
					: IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item.");
		}

		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Unbinds the service; no listener is called after this.
	 */
	public void dispose() {
		mDisposed = true;
		mPurchaseListener = null;
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	// ====================================================================================================
	// Private procedures
	// ====================================================================================================

	private IabResult checkBillingSupported() {
		if (mService == null)
			return new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable.");
		try {
			String packageName = mContext.getPackageName();
			int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error checking for billing v3 support.");
			mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
					ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (Exception e) {
			Log.e(Iab.TAG, e.getMessage(), e);
			return new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"RemoteException while setting up in-app billing.");
		}
	}

	/**
	 * Adds the owned purchases of the item type that pass verification to the inventory. A
	 * purchase that fails is left out and fails the result.
	 */
	private IabResult queryPurchases(Inventory inventory, String itemType) throws Exception {
		boolean verificationFailed = false;
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(),
					itemType, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");

			ArrayList<String> purchaseDataList = ownedItems
					.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems
					.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (purchaseDataList == null || signatureList == null
					|| purchaseDataList.size() != signatureList.size())
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response: owned items incomplete.");

			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
					inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i)));
				else
					verificationFailed = true;
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));

		return verificationFailed ? new IabResult(IABHELPER_VERIFICATION_FAILED,
				"A purchase failed signature verification.") : new IabResult(
				BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Verifies the SHA1withRSA signature of the purchase data with the app's public key. Any
	 * problem, an empty or bad key included, fails it.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
			Log.w(Iab.TAG, "Purchase signature verification failed.");
		} catch (Exception e) {
			Log.w(Iab.TAG, "Purchase signature verification failed: " + e);
		}
		return false;
	}

	/**
	 * The store leaves the response code out when it is OK; it may send it as an int or a long.
	 */
	private static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(Iab.TAG, msg);
	}

	// ====================================================================================================
	// Listeners
	// ====================================================================================================

	public interface OnIabSetupFinishedListener {

		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {

		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {

		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {

		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
