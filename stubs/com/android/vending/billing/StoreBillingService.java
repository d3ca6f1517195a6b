// Plain stand-in for the store's billing service, which is not rebuilt: only the calls the app makes.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * A plain stand-in for the store's billing service: not the store, it takes no payment. The app
 * binds it as it would bind the store app's service (the host registers it). It answers unpaid:
 * billing is supported, nothing is owned, nothing can be consumed, and no item can be bought (the
 * buy intent is refused with "item unavailable", so every purchase flow ends without payment).
 */
public class StoreBillingService extends Service {

	// Response codes and bundle keys of the billing API.
	protected static final int RESULT_OK = 0;
	protected static final int RESULT_BILLING_UNAVAILABLE = 3;
	protected static final int RESULT_ITEM_UNAVAILABLE = 4;
	protected static final int RESULT_ITEM_NOT_OWNED = 8;
	protected static final String RESPONSE_CODE = "RESPONSE_CODE";
	protected static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	protected static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			return StoreBillingService.this.getBuyIntent(sku, type, developerPayload);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			return StoreBillingService.this.getPurchases(type);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Nothing is for sale here.
	 */
	protected Bundle getBuyIntent(String sku, String type, String developerPayload) {
		Bundle response = new Bundle();
		response.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
		return response;
	}

	/**
	 * Nothing is owned: empty purchase and signature lists.
	 */
	protected Bundle getPurchases(String type) {
		Bundle response = new Bundle();
		response.putInt(RESPONSE_CODE, RESULT_OK);
		response.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
		response.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
		return response;
	}
}
