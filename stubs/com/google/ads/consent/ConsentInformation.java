// Plain stand-in for the ad consent service of the Google Mobile Ads SDK, which is not rebuilt: only the
// members the app calls.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Answers the status last chosen in the consent form, UNKNOWN until one is chosen. The answer is
 * kept on the device, as the service's own library keeps it.
 */
public final class ConsentInformation {

    private static final String KEY_CONSENT_STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(final Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(final Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Test devices change nothing in the stand-in's answers.
     */
    public void addTestDevice(final String deviceId) {
    }

    /**
     * Answers on the main looper; a request naming no publisher fails.
     */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> {
            if ((publisherIds.length == 0) || TextUtils.isEmpty(publisherIds[0])) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
            } else {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(final ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_CONSENT_STATUS, consentStatus.name()).apply();
    }
}
