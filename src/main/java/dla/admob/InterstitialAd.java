/*
 * Wraps an AdMob interstitial behind the Interstitial interface. Callers set a listener, call
 * load(), wait for onLoaded or check isLoaded(), then call show(). Each request carries the
 * consent status given at construction. Failure, load, open and close callbacks from the SDK are
 * forwarded one-to-one to the listener captured when it was set.
 */
package dla.admob;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;

import dla.ads.Interstitial;
import dla.ads.InterstitialEventListener;

public final class InterstitialAd implements Interstitial {
    private final Context context;
    private final ConsentStatus consentStatus;
    private final com.google.android.gms.ads.InterstitialAd ad;
    private InterstitialEventListener eventListener;

    public InterstitialAd(Context context, ConsentStatus consentStatus) {
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;
        ad = new com.google.android.gms.ads.InterstitialAd(this.context);
        ad.setAdUnitId(AdMob.getInterstitialAdUnitId(this.context));
    }

    @Override
    public String name() {
        return "AdMob InterstitialAd";
    }

    @Override
    public void setEventListener(final InterstitialEventListener listener) {
        // Re-registering the same listener does nothing. A new listener replaces the SDK listener
        // wholesale, and null removes it so no further events are forwarded.
        if (this.eventListener == listener) return;
        this.eventListener = listener;
        if (listener == null) ad.setAdListener(null);
        else ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The tag line uses the class literal, so every instance logs the same name.
                // Failures log unconditionally; the other events log only under AdMob.DEBUG.
                Log.e("dla-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdFailedToLoad() -> " + errorCode);
                listener.onFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                if (AdMob.DEBUG) Log.e("dla-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdLoaded()");
                listener.onLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdMob.DEBUG) Log.e("dla-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdOpened()");
                listener.onOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdMob.DEBUG) Log.e("dla-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdClosed()");
                listener.onClosed();
            }
        });
    }

    @Override
    public void load() {
        ad.loadAd(AdMob.newAdRequest(context, consentStatus));
    }

    @Override
    public boolean isLoaded() {
        // Read from the SDK ad, so it reflects the outcome of the last load() rather than anything
        // tracked here.
        return ad.isLoaded();
    }

    @Override
    public void show() {
        ad.show();
    }

    @Override
    public void destroy() {
    }
}
