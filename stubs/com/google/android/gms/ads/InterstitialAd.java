// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Reports opened when shown and closed when the full-screen placeholder is dismissed; each loaded
 * ad is shown once.
 */
public final class InterstitialAd {

    private final Context context;

    private String adUnitId;

    private AdListener adListener;

    private boolean loaded;

    public InterstitialAd(final Context context) {
        this.context = context;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        StandIn.request(context, adUnitId, new StandIn.Answer() {
            @Override
            public void loaded() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void failed(final int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && StandIn.showFullScreen(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        })) {
            loaded = false;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }
}
