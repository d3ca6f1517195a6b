package d.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase, read from the store's purchase JSON. It travels in {@link Sku#purchase}, hence
 * serializable.
 */
public class Purchase implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * The item type: {@link IabHelper#ITEM_TYPE_INAPP} or {@link IabHelper#ITEM_TYPE_SUBS}.
	 */
	final String mItemType;
	final String mToken;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;

	Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		mItemType = itemType;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
