/*
 * Loads AdMob unified native ads into a view inflated from a chosen layout and exposes that view
 * through the dla.ads.AdView interface. The constructor sets up an AdLoader with two callbacks.
 * Its ad callback swaps in the new ad as a DikUna, fills the view and notifies the listener. Its
 * failure callback drops the stored ad and shows placeholders. loadAd() starts each request, and
 * isLoaded() is true only while a DikUna is held. Every callback reads the listener field when it
 * fires, so the listener can be set or changed after loading starts.
 */
package dla.admob;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import d.ads.Layout;

import dla.ads.AdViewEventListener;

public final class NativeAdView implements dla.ads.AdView {
    /**
     * Both layouts pass a null ad unit, so they load from the default native ad unit chosen in the
     * constructor.
     */
    public static final Layout BIG_LAYOUT = new Layout(R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified, null);
    public static final Layout SMALL_LAYOUT_FOR_LISTS = new Layout(R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified__for__lists, null);

    private final Context context;
    private final ConsentStatus consentStatus;
    private final UnifiedNativeAdView unifiedNativeAdView;
    private final AdLoader adLoader;
    private DikUna dikUna;
    private AdViewEventListener eventListener;

    public NativeAdView(Context context, ConsentStatus consentStatus, Layout layout) {
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;
        // Inflated with no parent, so getView() must be attached to a container by the caller. The
        // layout's root must be a UnifiedNativeAdView, or this cast throws.
        this.unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(this.context).inflate(layout.resId, null);
        // A layout's own ad unit string resource wins when present; otherwise the default native
        // ad unit is used. The string is read through the caller's context.
        final AdLoader.Builder builder = new AdLoader.Builder(this.context, layout.adUnitId != null ? context.getString(layout.adUnitId.resId) : AdMob.getNativeAdAdvancedAdUnitId(this.context));
        // Runs when an ad arrives. An earlier ad is destroyed, the new one is stored so isLoaded()
        // and destroy() see it, then the view is filled, then the listener is told.
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            destroy();
            this.dikUna = new DikUna(unifiedNativeAd);
            // Video end reaches whichever listener is current when playback ends, or nobody if the
            // field is null.
            unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    AdViewEventListener listener = NativeAdView.this.eventListener;
                    if (listener != null) {
                        listener.onVideoEnded();
                    }
                }
            });
            AdMob.populateUnifiedNativeAdView(this.unifiedNativeAdView, this.dikUna);
            AdViewEventListener listener = this.eventListener;
            if (listener != null) {
                listener.onLoaded();
            }
        });

        builder.withNativeAdOptions(AdMob.buildNativeAdAdvancedOptions());

        this.adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("dla-admob::24ac2662::0.8.0", NativeAdView.this.getClass() + "::AdListener::onAdFailedToLoad() -> " + errorCode);
                // The stored ad is destroyed and cleared, which makes isLoaded() false, and the view
                // shows placeholders instead of the previous content.
                NativeAdView.this.destroy();
                NativeAdView.this.dikUna = null;
                NativeAdView.this.showPlaceholders();
                AdViewEventListener listener = NativeAdView.this.eventListener;
                if (listener != null) {
                    listener.onFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d("dla-admob::24ac2662::0.8.0", NativeAdView.this.getClass() + "::AdListener::onAdLoaded()");
                // The loader's generic success callback repopulates the view with whatever DikUna
                // is stored; errors there are caught inside fillAdContent().
                NativeAdView.this.fillAdContent();
            }
        }).build();
    }

    @Override
    public String name() {
        return "AdMob NativeAdView";
    }

    @Override
    public void setEventListener(AdViewEventListener eventListener) {
        // Only stores the listener; nothing is registered with the SDK, since every callback reads
        // this field when it fires.
        if (this.eventListener == eventListener) return;
        this.eventListener = eventListener;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // Releases the stored ad without clearing the field. The failure callback clears it
        // separately, and the ad callback overwrites it right after calling this.
        if (this.dikUna != null) {
            this.dikUna.destroy();
        }
    }

    @Override
    public void loadAd() {
        adLoader.loadAd(AdMob.newAdRequest(context, consentStatus));
    }

    @Override
    public View getView() {
        return unifiedNativeAdView;
    }

    @Override
    public boolean isLoaded() {
        // True from the first delivered ad until a failed load. A later failure makes it false
        // even if an earlier ad was being shown.
        return dikUna != null;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void fillAdContent() {
        try {
            // Copied to a local so the null check and the population call see the same ad. Any
            // Throwable from population is logged and swallowed, so a bad asset does not propagate
            // to the caller.
            final DikUna dikUna = this.dikUna;
            if (unifiedNativeAdView != null && dikUna != null) {
                AdMob.populateUnifiedNativeAdView(unifiedNativeAdView, dikUna);
            }
        } catch (Throwable throwable) {
            Log.e("dla-admob::24ac2662::0.8.0", throwable.getMessage(), throwable);
        }
    }

    public void showPlaceholders() {
        // Called on load failure, and also callable from outside, for example before the first ad
        // arrives.
        AdMob.showPlaceholders(unifiedNativeAdView);
    }
}
