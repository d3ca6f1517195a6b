// Replacement for the dla.fa library, which no registry serves: wrappers of the served Audience Network
// SDK (com.facebook.ads) behind the provider-neutral dla.ads interfaces.
package dla.fa;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import dla.ads.Interstitial;
import dla.ads.InterstitialEventListener;

public final class InterstitialAd implements Interstitial {

    private final com.facebook.ads.InterstitialAd ad;

    private InterstitialEventListener eventListener;

    public InterstitialAd(Context context) {
        ad = new com.facebook.ads.InterstitialAd(context, Fa.placementId(context, "interstitial"));
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad a) {
                if (eventListener != null) eventListener.onOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad a) {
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

            @Override
            public void onLoggingImpression(Ad a) {
            }
        });
    }

    @Override
    public String name() {
        return "Audience Network InterstitialAd";
    }

    @Override
    public void setEventListener(InterstitialEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void load() {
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

    @Override
    public void destroy() {
        ad.destroy();
    }
}
