/*
 * Wraps an AdMob banner view behind the dla.ads.AdView interface. The constructor builds the SDK
 * view with the banner ad unit ID and a size. loadAd() sends a request built from the stored
 * consent status, and results come back through the listener given to setEventListener().
 * resume(), pause() and destroy() pass straight to the SDK view.
 */
package dla.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;

import d.ads.admob.DSize;

import dla.ads.AdViewEventListener;

public final class AdView implements dla.ads.AdView {
    private final Context context;
    private final ConsentStatus consentStatus;
    private final com.google.android.gms.ads.AdView adView;
    private AdViewEventListener eventListener;

    public AdView(Context context, ConsentStatus consentStatus, DSize adSize) {
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;
        adView = new com.google.android.gms.ads.AdView(this.context);
        adView.setAdUnitId(AdMob.getBannerAdUnitId(this.context));
        // A null size falls back to DSize.getDefault(). The size is then resolved with the
        // caller's context, while the view was created with the application context.
        if (adSize == null) adSize = DSize.getDefault();
        adView.setAdSize(adSize.adSize(context));
    }

    @Override
    public String name() {
        return "AdMob AdView";
    }

    @Override
    public void setEventListener(final AdViewEventListener listener) {
        // Passing the same listener again returns early, so the SDK listener is not rebuilt.
        // Passing null detaches the SDK listener.
        if (this.eventListener == listener) return;
        this.eventListener = listener;
        if (listener == null) adView.setAdListener(null);
        else adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are logged at error level even when AdMob.DEBUG is off; loads are
                // logged only in debug.
                Log.e("dla-admob::24ac2662::0.8.0", AdView.this.getClass() + "::onAdFailedToLoad() -> " + errorCode);
                listener.onFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                if (AdMob.DEBUG) Log.e("dla-admob::24ac2662::0.8.0", AdView.this.getClass() + "::onAdLoaded()");
                listener.onLoaded();
            }
        });
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public void loadAd() {
        adView.loadAd(AdMob.newAdRequest(context, consentStatus));
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void fillAdContent() {
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
