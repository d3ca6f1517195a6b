// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner: once loaded it shows the placeholder at its size.
 */
public final class AdView extends FrameLayout {

    private String adUnitId;

    private AdSize adSize;

    private AdListener adListener;

    private boolean destroyed;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(final AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        final Context context = getContext();
        StandIn.request(context, adUnitId, new StandIn.Answer() {
            @Override
            public void loaded() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                addView(StandIn.placeholder(context), new LayoutParams(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void failed(final int errorCode) {
                if (!destroyed && (adListener != null)) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /**
     * The placeholder is never refreshed, so there is nothing to pause or resume.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
