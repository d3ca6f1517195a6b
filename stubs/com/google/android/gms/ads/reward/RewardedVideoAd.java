// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;

/**
 * Reports opened and started when shown; dismissing the full-screen placeholder completes the
 * video, rewards and closes. Each loaded ad is shown once.
 */
public final class RewardedVideoAd {

    private final Context context;

    private RewardedVideoAdListener listener;

    private boolean loaded;

    public RewardedVideoAd(final Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, final AdRequest request) {
        StandIn.request(context, adUnitId, new StandIn.Answer() {
            @Override
            public void loaded() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void failed(final int errorCode) {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && StandIn.showFullScreen(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        })) {
            loaded = false;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        }
    }

    /**
     * The placeholder plays nothing, so there is nothing to pause or resume.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
