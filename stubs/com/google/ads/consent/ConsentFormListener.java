// Plain stand-in for the ad consent service of the Google Mobile Ads SDK, which is not rebuilt: only the
// members the app calls.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(final String errorDescription) {
    }
}
