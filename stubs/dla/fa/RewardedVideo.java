// Replacement for the dla.fa library, which no registry serves: wrappers of the served Audience Network
// SDK (com.facebook.ads) behind the provider-neutral dla.ads interfaces.
package dla.fa;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import dla.ads.RewardedVideoEventListener;

public final class RewardedVideo implements dla.ads.RewardedVideo {

    private final RewardedVideoAd ad;

    private RewardedVideoEventListener eventListener;

    public RewardedVideo(Context context) {
        ad = new RewardedVideoAd(context, Fa.placementId(context, "rewarded_video"));
        ad.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                if (eventListener != null) {
                    eventListener.onCompleted();
                    eventListener.onRewarded(null);
                }
            }

            @Override
            public void onLoggingImpression(Ad a) {
                if (eventListener != null) {
                    eventListener.onOpened();
                    eventListener.onStarted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (eventListener != null) eventListener.onClosed();
            }

            @Override
            public void onError(Ad a, AdError adError) {
                if (eventListener != null) eventListener.onFailedToLoad(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad a) {
                if (eventListener != null) eventListener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad a) {
            }
        });
    }

    @Override
    public String name() {
        return "Audience Network RewardedVideoAd";
    }

    @Override
    public void setEventListener(RewardedVideoEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void loadAd() {
        ad.loadAd();
    }

    @Override
    public boolean isLoaded() {
        return ad.isAdLoaded();
    }

    @Override
    public void show() {
        ad.show();
    }
}
