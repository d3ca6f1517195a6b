// Replacement for the dla.fa library, which no registry serves: wrappers of the served Audience Network
// SDK (com.facebook.ads) behind the provider-neutral dla.ads interfaces.
package dla.fa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;

import dla.ads.AdViewEventListener;

public final class AdView implements dla.ads.AdView {

    private final com.facebook.ads.AdView adView;

    private AdViewEventListener eventListener;

    private boolean loaded;

    public AdView(Context context, AdSize adSize) {
        adView = new com.facebook.ads.AdView(context, Fa.placementId(context, "banner"), adSize == null ? AdSize.BANNER_HEIGHT_50 : adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loaded = false;
                if (eventListener != null) eventListener.onFailedToLoad(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
                if (eventListener != null) eventListener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    public String name() {
        return "Audience Network AdView";
    }

    @Override
    public void setEventListener(AdViewEventListener listener) {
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
        adView.destroy();
    }

    @Override
    public void loadAd() {
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void fillAdContent() {
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
