// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(final int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
