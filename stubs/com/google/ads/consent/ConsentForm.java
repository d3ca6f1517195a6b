// Plain stand-in for the ad consent service of the Google Mobile Ads SDK, which is not rebuilt: only the
// members the app calls.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * A plain dialog that offers personalized and non-personalized ads, remembers the choice and
 * reports it through onConsentFormClosed.
 */
public final class ConsentForm {

    private final Context context;

    private final URL privacyUrl;

    private final ConsentFormListener listener;

    private final boolean personalizedAdsOption;

    private final boolean nonPersonalizedAdsOption;

    private ConsentForm(final Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedAdsOption = builder.personalizedAdsOption;
        nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
    }

    public void load() {
        // Reports the form as loaded on the next main-looper turn without fetching anything, so
        // onConsentFormError is never called; the SDK's form loads its page first and can fail.
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    public void show() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("How may ads be chosen for you? Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedAdsOption) {
            dialog.setPositiveButton("Personalized ads", (d, which) -> close(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedAdsOption) {
            dialog.setNegativeButton("Non-personalized ads", (d, which) -> close(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    private void close(final ConsentStatus consentStatus) {
        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
        // Always passes false for userPrefersAdFree, because this stub offers no ad-free choice.
        listener.onConsentFormClosed(consentStatus, false);
    }

    public static final class Builder {

        private final Context context;

        private final URL privacyUrl;

        private ConsentFormListener listener;

        private boolean personalizedAdsOption;

        private boolean nonPersonalizedAdsOption;

        public Builder(final Context context, final URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(final ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
