// Replacement for the dla.fa library, which no registry serves: wrappers of the served Audience Network
// SDK (com.facebook.ads) behind the provider-neutral dla.ads interfaces.
package dla.fa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;

import d.ads.Layout;

import dla.ads.AdViewEventListener;

/**
 * Audience Network draws native ads from its own templates, so a Layout here only tells the small
 * template (SMALL_LAYOUT) from the big one (any other); the attributes style the template (null:
 * the SDK's own style).
 */
public final class NativeAdView implements dla.ads.AdView {

    public static final Layout BIG_LAYOUT = new Layout(0, null);

    public static final Layout SMALL_LAYOUT = new Layout(0, null);

    private final Context context;

    private final com.facebook.ads.NativeAdView.Type type;

    private final NativeAdViewAttributes attributes;

    private final NativeAd nativeAd;

    private final FrameLayout view;

    private AdViewEventListener eventListener;

    public NativeAdView(Context context, Layout layout, NativeAdViewAttributes attributes) {
        this.context = context;
        this.type = layout == SMALL_LAYOUT ? com.facebook.ads.NativeAdView.Type.HEIGHT_300 : com.facebook.ads.NativeAdView.Type.HEIGHT_400;
        this.attributes = attributes;
        this.view = new FrameLayout(context);
        this.nativeAd = new NativeAd(context, Fa.placementId(context, "native"));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (eventListener != null) eventListener.onFailedToLoad(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fillAdContent();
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
        return "Audience Network NativeAdView";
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
        nativeAd.destroy();
    }

    @Override
    public void loadAd() {
        nativeAd.loadAd();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isLoaded() {
        return nativeAd.isAdLoaded();
    }

    /**
     * Draws the loaded ad into the view from the template.
     */
    @Override
    public void fillAdContent() {
        if (nativeAd.isAdLoaded()) {
            view.removeAllViews();
            view.addView(com.facebook.ads.NativeAdView.render(context, nativeAd, type, attributes));
        }
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
