package d.iab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import d.jrae.JrAE;
import d.res.Ru;
import d.res.intents.ActivityBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Use {@link IntentBuilder} to create intents to open this activity.
 */
public final class IabActivity extends Activity implements IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener {

	// ====================================================================================================
	// Public constants
	// ====================================================================================================

	/**
	 * The existing {@link Purchase} was not consumed, because it was not made
	 * before the given time.
	 */
	public static final int RESULT_NONE = Activity.RESULT_FIRST_USER;

	/**
	 * Unable to perform the action, because the {@link Purchase} is not found.
	 */
	public static final int RESULT_NOT_FOUND = Activity.RESULT_FIRST_USER + 1;

	/**
	 * Unable to perform purchase, the {@link Purchase} is not {@code null}.
	 */
	public static final int RESULT_EXISTED = Activity.RESULT_FIRST_USER + 2;

	/**
	 * Normal issue from IAB Helper.
	 */
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 3;

	/**
	 * The developer payload of the purchase could not be verified.
	 */
	public static final int RESULT_DEV_PAYLOAD_VERIFICATION_FAILED = Activity.RESULT_FIRST_USER + 4;

	/**
	 * In case the verifying time is failed, e.g. the difference between device
	 * time and server time is big.
	 */
	public static final int RESULT_TIME_VERIFICATION_FAILED = Activity.RESULT_FIRST_USER + 5;

	// ====================================================================================================
	// Consts
	// ====================================================================================================

	private static final String CLASSNAME = IabActivity.class.getName();

	/**
	 * The actions are prefixed with the class name so they cannot clash with other intent actions.
	 */
	public static final String ACTION_PURCHASE_ITEM = CLASSNAME + ".PURCHASE_ITEM";
	public static final String ACTION_VERIFY_PURCHASES = CLASSNAME + ".VERIFY_PURCHASES";
	public static final String ACTION_CONSUME_PURCHASE = CLASSNAME + ".CONSUME_PURCHASE";

	public static final String EXTRA_LICENSE_KEY = CLASSNAME + ".LICENSE_KEY";

	public static final String EXTRA_SKU = CLASSNAME + ".SKU";
	public static final String EXTRA_SKU_LIST = CLASSNAME + ".SKU_LIST";

	/**
	 * @see IntentBuilder#setConsumeExistingPurchase(boolean)
	 * @see IntentBuilder#setConsumeIfPurchaseBefore(long)
	 * @see IntentBuilder#setSku(Sku)
	 */
	public static final String EXTRA_CONSUME_EXISTING_PURCHASE = CLASSNAME
			+ ".CONSUME_EXISTING_PURCHASE";

	/**
	 * @see IntentBuilder#setDontVerifyDeveloperPayloads(boolean)
	 */
	public static final String EXTRA_DONT_VERIFY_DEVELOPER_PAYLOADS = CLASSNAME
			+ ".DONT_VERIFY_DEVELOPER_PAYLOADS";

	public static final String EXTRA_CONSUME_IF_PURCHASE_BEFORE = CLASSNAME
			+ ".CONSUME_IF_PURCHASE_BEFORE";

	public static final String EXTRA_TIME_VERIFICATION_SERVER = CLASSNAME
			+ ".TIME_VERIFICATION_SERVER";

	public static final String EXTRA_DONT_VERIFY_SERVER_TIME = CLASSNAME
			+ ".DONT_VERIFY_SERVER_TIME";

	// ====================================================================================================
	// Private fields
	// ====================================================================================================

	/**
	 * Private field to handle billing.
	 */
	private IabHelper iabHelper;

	private Sku sku;
	private ArrayList<Sku> skuList;

	/**
	 * Task to verify time, from both server and local.
	 */
	private AsyncTask<Void, Void, Boolean> timeVerifyingTask;

	/**
	 * Default time verification server, used only when the app is signed with
	 * one of {@link #HB_PUBLIC_CERTS_AS_SHA512S}.
	 * 
	 * @see #EXTRA_TIME_VERIFICATION_SERVER
	 */
	private static final String HB_TIME_VERIFICATION_SERVER = "https://time-server.example";

	/**
	 * Known public certificates, hashed by SHA-512, of apps allowed to use the
	 * default time verification server.
	 * 
	 * @see #EXTRA_TIME_VERIFICATION_SERVER
	 */
	private static final String[] HB_PUBLIC_CERTS_AS_SHA512S = {//
			"ea:91:53:24:a3:52:24:8d:82:a2:bc:e1:bf:55:8e:65:3c:11:9b:3c:fe:83:76:32:8e:ce:28:68:1e:d2:34:f9:ca:82:48:e6:c6:0e:ff:52:2a:0d:67:b5:8a:d2:f9:52:77:f6:c8:7d:42:50:cf:72:6b:92:3b:7c:40:8f:68:98", //
			"79:98:87:1f:8f:e5:97:55:00:20:97:cd:40:d4:5b:f7:9d:68:84:34:e8:df:21:bd:4c:1b:75:93:8d:12:73:df:f4:e2:7c:65:69:0c:31:e0:16:e2:72:3f:94:b7:cf:56:bb:fe:8b:2e:18:95:b3:0b:33:2e:6e:9d:15:ed:1d:26", //
			"df:09:e1:01:6c:11:bb:12:47:70:fe:5a:a5:c5:e4:2e:44:50:7c:71:a4:3b:d4:58:3d:bf:dd:ff:ae:2b:02:5b:e0:27:ba:94:49:b6:5a:b1:e0:58:f4:6b:7e:71:db:ee:fb:e0:55:68:f6:b8:16:0f:9e:7a:c0:02:ec:ab:6c:3c", };

	/**
	 * Request code of the purchase flow.
	 */
	private static final int REQ_PURCHASE_FLOW = 99;

	// ====================================================================================================
	// Overriding procedures
	// ====================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -----------------------------------------------------------------------------
		// ACTION AND REQUIRED EXTRA DATA
		// -----------------------------------------------------------------------------

		final String action = getIntent().getAction();

		// Every action needs its own extra. A missing extra or an unknown action throws here,
		// before any view or task is set up.
		if (ACTION_PURCHASE_ITEM.equals(action)) {
			sku = (Sku) getIntent().getSerializableExtra(EXTRA_SKU);
			if (sku == null) throw new IllegalArgumentException("Missing SKU");

		} else if (ACTION_VERIFY_PURCHASES.equals(action)) {
			// The cast is unchecked. An empty list is rejected just like a missing one.
			skuList = (ArrayList<Sku>) getIntent().getSerializableExtra(EXTRA_SKU_LIST);
			if (skuList == null || skuList.isEmpty())
				throw new IllegalArgumentException("Missing SKU list");

		} else if (ACTION_CONSUME_PURCHASE.equals(action)) {
			sku = (Sku) getIntent().getSerializableExtra(EXTRA_SKU);
			if (sku == null) throw new IllegalArgumentException("Missing SKU");

		} else
			throw new IllegalArgumentException("Please use one of supported actions");

		// -----------------------------------------------------------------------------
		// VIEW CONTENT
		// -----------------------------------------------------------------------------

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);
		setContentView(R.layout.iab_ca6d0d5f__activity__iab);

		// -----------------------------------------------------------------------------
		// SET DEFAULT RESULT CODE
		// -----------------------------------------------------------------------------

		Intent data = new Intent();
		// The default result carries the sku, or an empty list, so a back press still returns
		// data. Every later setResult replaces it.
		if (sku != null)
			data.putExtra(EXTRA_SKU, sku);
		else
			data.putExtra(EXTRA_SKU_LIST, new ArrayList<Sku>());
		setResult(RESULT_CANCELED, data);

		// -----------------------------------------------------------------------------
		// VERIFY TIME
		// -----------------------------------------------------------------------------

		timeVerifyingTask = new AsyncTask<Void, Void, Boolean>() {
			// The checks run in order: the skip flag, then the INTERNET permission, then server
			// selection. A missing permission fails without any network access.
			@Override
			protected Boolean doInBackground(Void... params) {
				// Time verification may be turned off.
				if (getIntent().getBooleanExtra(EXTRA_DONT_VERIFY_SERVER_TIME, false))
					return true;

				if (!Ru.hasPermissions(IabActivity.this, Manifest.permission.INTERNET))
					return false;

				// now get the server.
				// first we check our server
				final String server;
				// With no server extra, the built-in server is used only when the SHA-512
				// fingerprint of the first signing certificate matches an entry in the list. Any
				// other case ends the check with false.
				if (!getIntent().hasExtra(EXTRA_TIME_VERIFICATION_SERVER)) {
					try {
						String hexDigest = JrAE.hexDigestAsFingerprint("SHA-512",
								JrAE.getFirstSignature(IabActivity.this));
						boolean trusted = false;
						// This is an exact, case-sensitive string match, so the digest must use
						// the same colon-separated format as the stored entries.
						for (String cert : HB_PUBLIC_CERTS_AS_SHA512S)
							if (hexDigest.equals(cert)) {
								trusted = true;
								break;
							}
						if (trusted)
							server = HB_TIME_VERIFICATION_SERVER;
						else {
							Log.e(Iab.TAG, CLASSNAME
									+ " >> Your app is not Alex Example's, please provide your own time verification server.");
							return false;
						}
					} catch (Throwable e) {
						Log.e(Iab.TAG, e.getMessage(), e);

						// we didnt provide any server, consider it as not
						// verify the time.
						return false;
					}
				} else
					server = getIntent().getStringExtra(EXTRA_TIME_VERIFICATION_SERVER);

				try {
					// An empty server string, whether set through the extra or not, fails
					// verification.
					if (TextUtils.isEmpty(server))
						return false;

					// now, check
					HttpURLConnection connection = (HttpURLConnection) new URL(server)
							.openConnection();
					// Both timeouts are 30000 ms, so connect plus read can wait up to about a
					// minute before failing.
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					// HEAD is used because only the Date header is needed, not a body.
					connection.setRequestMethod("HEAD");
					try {
						connection.connect();

						// info level will remind users that we are verifying
						// time! (well, if they take notice of it)
						long serverTime = connection.getDate();
						long localTime = System.currentTimeMillis();
						Log.i(Iab.TAG, CLASSNAME + " >> server date: " + new Date(serverTime)
								+ " | local date: " + new Date(localTime));
						// The tolerance is 24*60*60*1000 = 86,400,000 ms, one day either way; this
						// product still fits in an int. getDate returns 0 when the response has no
						// Date header, which fails this check.
						return Math.abs(localTime - serverTime) <= 24 * 60 * 60 * 1000;
					} finally {
						connection.disconnect();
					}
				} catch (Throwable e) {
					Log.e(Iab.TAG, e.getMessage(), e);

					// EUI :)
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// A null result counts as failure, just like false.
				if (isCancelled() || !Boolean.TRUE.equals(result)) {
					Intent data = new Intent();
					if (sku != null)
						data.putExtra(EXTRA_SKU, sku);
					else
						data.putExtra(EXTRA_SKU_LIST, new ArrayList<Sku>());
					setResult(RESULT_TIME_VERIFICATION_FAILED, data);
					IabActivity.this.finish();
					return;
				}

				// okay man let's pretend nothing happened.

				if (!IabActivity.this.isFinishing()) {
					// setup IAB Helper.
					iabHelper = new IabHelper(IabActivity.this, getIntent().getStringExtra(
							EXTRA_LICENSE_KEY));
					// Skipped when the activity is already finishing, so no helper is created for
					// a closing screen.
					iabHelper.enableDebugLogging(false);
					// disposed in onDestroy().
					iabHelper.startSetup(IabActivity.this);
				}
			}
		};
		// For API >= 11, use thread pools.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			timeVerifyingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			timeVerifyingTask.execute();
	}// onCreate()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Until the helper exists, results go straight to the superclass.
		if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's your code)
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the background check. A cancelled task gets no onPostExecute, so
		// setup never starts.
		if (timeVerifyingTask != null)
			timeVerifyingTask.cancel(true);
		if (iabHelper != null) {// dispose of it as needed.
			try {
				// The helper is cleared after dispose so that late callbacks, which test for null,
				// return early. If dispose throws, the field keeps its value.
				iabHelper.dispose();
				iabHelper = null;
			} catch (Throwable e) {// Oops! just in case :)
				Log.d(Iab.TAG, e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			iabHelper.queryInventoryAsync(this);
			return;
		}

		// some error occurred
		Intent data = new Intent();
		if (sku != null)
			data.putExtra(EXTRA_SKU, sku);
		else
			data.putExtra(EXTRA_SKU_LIST, new ArrayList<Sku>());
		setResult(RESULT_ERROR, data);
		finish();
	}// onIabSetupFinished()

	/**
	 * Listener that's called when we finish querying the items and
	 * subscriptions we own.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// Have we been disposed of in the meantime? If so, quit.
		if (iabHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			Intent data = new Intent();
			if (sku != null)
				data.putExtra(EXTRA_SKU, sku);
			else
				data.putExtra(EXTRA_SKU_LIST, new ArrayList<Sku>());
			setResult(RESULT_ERROR, data);
			finish();
			return;
		}

		final boolean dontVerifyDeveloperPayload = getIntent().getBooleanExtra(
				EXTRA_DONT_VERIFY_DEVELOPER_PAYLOADS, false);
		boolean existingPurchase = false;
		Purchase purchaseToConsume = null;
		ArrayList<Sku> verified = null;

		if (sku != null) {
			// A purchase whose payload fails verification is treated as absent. In the purchase
			// action, that leads on to a new purchase flow.
			purchaseToConsume = inventory.getPurchase(sku.id);
			existingPurchase = purchaseToConsume != null
					&& (dontVerifyDeveloperPayload || sku.verifyDeveloperPayload(purchaseToConsume
							.getDeveloperPayload()));
			if (existingPurchase) sku.purchase = purchaseToConsume;
			else purchaseToConsume = null;

		} else {
			// verified holds only SKUs whose purchases passed the check. It stays null when none
			// passed, and then existingPurchase is false.
			for (Sku s : skuList) {
				Purchase p = inventory.getPurchase(s.id);
				if (p != null
						&& (dontVerifyDeveloperPayload || s.verifyDeveloperPayload(p
								.getDeveloperPayload()))) {
					s.purchase = p;

					if (verified == null) verified = new ArrayList<Sku>();
					verified.add(s);

					existingPurchase = true;
				}
			}// for
		}

		final String action = getIntent().getAction();
		// The default of Long.MAX_VALUE makes every purchase count as earlier, so consumption is
		// unconditional unless a time is set. With a time of 1000, a purchase made at 1500 is kept
		// rather than consumed.
		final long timeExisted = getIntent().getLongExtra(EXTRA_CONSUME_IF_PURCHASE_BEFORE,
				Long.MAX_VALUE);

		if (existingPurchase) {
			if (ACTION_PURCHASE_ITEM.equals(action)) {
				// An existing purchase is consumed only when the flag is set and its purchase time
				// is strictly before the limit. After consumption, onConsumeFinished starts the
				// new purchase.
				if (getIntent().getBooleanExtra(EXTRA_CONSUME_EXISTING_PURCHASE, false)
						&& timeExisted > sku.purchase.getPurchaseTime()) {
					iabHelper.consumeAsync(purchaseToConsume, this);
				} else {
					setResult(RESULT_EXISTED, new Intent().putExtra(EXTRA_SKU, sku));
					finish();
				}
			} else if (ACTION_CONSUME_PURCHASE.equals(action)) {
				if (timeExisted > sku.purchase.getPurchaseTime()) {
					iabHelper.consumeAsync(purchaseToConsume, this);
				} else {
					// RESULT_FIRST_USER has the same value as RESULT_NONE: the purchase was found
					// but not made before the limit.
					setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra(EXTRA_SKU, sku));
					finish();
				}
			} else if (ACTION_VERIFY_PURCHASES.equals(action)) {
				setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SKU_LIST, verified));
				finish();
			}

		} else {// ! existingPurchase
			if (ACTION_PURCHASE_ITEM.equals(action)) {
				// A fresh payload is generated for each launch and checked against the purchase in
				// onIabPurchaseFinished.
				String purchaseToken = sku.generateDeveloperPayload();
				if (sku.isSubscription)
					iabHelper.launchSubscriptionPurchaseFlow(this, sku.id, REQ_PURCHASE_FLOW, this,
							purchaseToken);
				else
					iabHelper.launchPurchaseFlow(this, sku.id, REQ_PURCHASE_FLOW, this,
							purchaseToken);
			} else if (ACTION_VERIFY_PURCHASES.equals(action)) {
				setResult(RESULT_NOT_FOUND);
				finish();
			} else if (ACTION_CONSUME_PURCHASE.equals(action)) {
				setResult(RESULT_NOT_FOUND, new Intent().putExtra(EXTRA_SKU, sku));
				finish();
			}
		}
	}// onQueryInventoryFinished()

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		// Have we been disposed of in the meantime? If so, quit.
		if (iabHelper == null) return;

		// The sku records the returned purchase even on failure, so the result data reflects it.
		if (sku != null) sku.purchase = info;
		Intent data = new Intent().putExtra(EXTRA_SKU, sku);

		if (result.isFailure()) {
			setResult(RESULT_ERROR, data);
			finish();
			return;
		}

		// The payload is checked before the SKU match.
		if (!getIntent().getBooleanExtra(EXTRA_DONT_VERIFY_DEVELOPER_PAYLOADS, false)
				&& !sku.verifyDeveloperPayload(info.getDeveloperPayload())) {
			setResult(RESULT_DEV_PAYLOAD_VERIFICATION_FAILED, data);
			finish();
			return;
		}

		if (TextUtils.equals(sku.id, info.getSku())) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		final String action = getIntent().getAction();
		Intent data = new Intent().putExtra(EXTRA_SKU, sku);

		// In the purchase action, a successful consume goes straight into a new purchase flow with
		// a new payload.
		if (ACTION_PURCHASE_ITEM.equals(action)) {
			if (result.isSuccess()) {
				String purchaseToken = sku.generateDeveloperPayload();
				if (sku.isSubscription)
					iabHelper.launchSubscriptionPurchaseFlow(this, sku.id, REQ_PURCHASE_FLOW, this,
							purchaseToken);
				else
					iabHelper.launchPurchaseFlow(this, sku.id, REQ_PURCHASE_FLOW, this,
							purchaseToken);
			} else {
				setResult(RESULT_ERROR, data);
				finish();
			}
		} else if (ACTION_CONSUME_PURCHASE.equals(action)) {
			setResult(result.isSuccess() ? Activity.RESULT_OK : RESULT_ERROR, data);
			finish();
		}
	}// onConsumeFinished()

	// ====================================================================================================
	// Public Classes
	// ====================================================================================================

	/**
	 * Use this to build intents for {@link IabActivity}.
	 */
	public static final class IntentBuilder extends ActivityBuilder {

		/**
		 * Creates an intent for purchasing items.
		 * 
		 * @param context
		 *            the context
		 * @param license
		 *            license key
		 * @param sku
		 *            the {@link Sku}
		 * @return new intent builder
		 * @see #setLicenseKey(String)
		 * @see #setSku(Sku)
		 */
		public static IntentBuilder newPurchase(Context context, String license, Sku sku) {
			return new IntentBuilder(context, ACTION_PURCHASE_ITEM).setLicenseKey(license)//
					.setSku(sku);
		}

		/**
		 * Creates an intent for verifying if purchases are existing.
		 * 
		 * @param context
		 *            the context
		 * @param license
		 *            license key
		 * @param skuList
		 *            the list of sku to verify
		 * @return new intent builder
		 * @see #setLicenseKey(String)
		 * @see #setSkuList(ArrayList)
		 */
		public static IntentBuilder newPurchasesVerifier(Context context, String license,
				ArrayList<Sku> skuList) {
			return new IntentBuilder(context, ACTION_VERIFY_PURCHASES).setLicenseKey(license)//
					.setSkuList(skuList);
		}

		/**
		 * Creates an intent for consuming items.
		 * 
		 * @param context
		 *            the context
		 * @param license
		 *            license key
		 * @param sku
		 *            the {@link Sku}
		 * @return new intent builder
		 * @see #setLicenseKey(String)
		 * @see #setSku(Sku)
		 */
		public static IntentBuilder newPurchaseConsumer(Context context, String license, Sku sku) {
			return new IntentBuilder(context, ACTION_CONSUME_PURCHASE).setLicenseKey(license)//
					.setSku(sku);
		}

		private IntentBuilder(Context context, String action) {
			// This is an explicit intent: the component is set and the data URI is null.
			super(context, new Intent(action, null, context, IabActivity.class));
		}

		/**
		 * Sets license key.
		 * 
		 * @param license
		 *            the license key
		 * @return this builder
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setLicenseKey(String license) {
			getIntent().putExtra(EXTRA_LICENSE_KEY, license);
			// IntentBuilder is final, so in practice T resolves to IntentBuilder itself.
			return (T) this;
		}

		/**
		 * Sets the {@link Sku} to purchase. Required for these actions:
		 * <ul>
		 * <li>{@link IabActivity#ACTION_PURCHASE_ITEM}</li>
		 * <li>{@link IabActivity#ACTION_CONSUME_PURCHASE}</li>
		 * </ul>
		 * 
		 * @param sku
		 *            the sku
		 * @return this builder
		 * @see #setConsumeExistingPurchase(boolean)
		 * @see #setSkuList(ArrayList)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setSku(Sku sku) {
			getIntent().putExtra(EXTRA_SKU, sku);
			return (T) this;
		}

		/**
		 * Sets {@link Sku} list. Required for these actions:
		 * <ul>
		 * <li>{@link IabActivity#ACTION_VERIFY_PURCHASES}</li>
		 * </ul>
		 * 
		 * @param skuList
		 *            the list
		 * @return this builder
		 * @see #setConsumeExistingPurchase(boolean)
		 * @see #setSku(Sku)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setSkuList(ArrayList<Sku> skuList) {
			getIntent().putExtra(EXTRA_SKU_LIST, skuList);
			return (T) this;
		}

		/**
		 * Sets whether we consume the existing purchase of the product before
		 * starting a new purchase. The default is {@code false}.
		 * <p>
		 * Only applicable in action {@link IabActivity#ACTION_PURCHASE_ITEM}.
		 * </p>
		 * 
		 * @param consume
		 *            {@code true} to consume it.
		 * @return this builder
		 * @see #setConsumeIfPurchaseBefore(long)
		 * @see #setSku(Sku)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setConsumeExistingPurchase(boolean consume) {
			getIntent().putExtra(EXTRA_CONSUME_EXISTING_PURCHASE, consume);
			return (T) this;
		}

		/**
		 * If {@code true}, we will not verify the developer payload. The
		 * default is {@code false}, that means we will verify it.
		 * 
		 * @param dontVerify
		 *            {@code true} to not verify the developer payload of
		 *            purchases.
		 * @return this builder
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setDontVerifyDeveloperPayloads(boolean dontVerify) {
			getIntent().putExtra(EXTRA_DONT_VERIFY_DEVELOPER_PAYLOADS, dontVerify);
			return (T) this;
		}

		/**
		 * Sets a time, so we can determine whether to consume an existing
		 * purchase.
		 * <p>
		 * If the purchase time is {@code < time}, we consider that it's an old
		 * purchase and we can consume it.
		 * </p>
		 * <p>
		 * The default time is the maximum time, that's {@link Long#MAX_VALUE}.
		 * </p>
		 * <p>
		 * Only applicable in actions {@link IabActivity#ACTION_CONSUME_PURCHASE}
		 * and {@link IabActivity#ACTION_PURCHASE_ITEM} (the latter together with
		 * {@link #setConsumeExistingPurchase(boolean)}).
		 * </p>
		 * 
		 * @param time
		 *            the time
		 * @return this builder
		 * @see #setConsumeExistingPurchase(boolean)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setConsumeIfPurchaseBefore(long time) {
			// The time is compared with Purchase.getPurchaseTime using strict less-than.
			getIntent().putExtra(EXTRA_CONSUME_IF_PURCHASE_BEFORE, time);
			return (T) this;
		}

		/**
		 * Assigns a server that is used to verify the time. If none is set, a
		 * built-in server is used, but only for apps signed with known
		 * certificates. Setting {@code null} removes a previously set server.
		 * 
		 * @param timeVerificationServer
		 *            the time verification server, or {@code null} to use the
		 *            default.
		 * @return this builder
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setTimeVerificationServer(String timeVerificationServer) {
			// Passing null removes the extra, which brings back the signature-gated default
			// server.
			if (timeVerificationServer != null) {
				getIntent()
						.putExtra(EXTRA_TIME_VERIFICATION_SERVER, timeVerificationServer);
			} else {
				getIntent().removeExtra(EXTRA_TIME_VERIFICATION_SERVER);
			}
			return (T) this;
		}

		/**
		 * If {@code true}, we will not verify the server's time. The default is
		 * {@code false}. With this set to {@code true}, you need not register
		 * internet permissions.
		 * 
		 * @param dontVerifyServerTime
		 *            {@code true} to not verify the server's time.
		 * @return this builder
		 * @see #setTimeVerificationServer(String)
		 */
		@SuppressWarnings("unchecked")
		public <T extends IntentBuilder> T setDontVerifyServerTime(boolean dontVerifyServerTime) {
			// When true, the background task returns true at once, skipping both the permission
			// check and the network request.
			getIntent().putExtra(EXTRA_DONT_VERIFY_SERVER_TIME, dontVerifyServerTime);
			return (T) this;
		}
	}// IntentBuilder

}
