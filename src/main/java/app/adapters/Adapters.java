/*
 * Fills an ad row of a list with a native ad, reusing one AdView per list position through an
 * AdViewCache. On a cache hit the stored view is resumed, put back into the holder and asked to
 * fill its content again. On a miss the holder is cleared, a NativeAdView is built with the
 * current ad consent status and a fixed layout, shown, cached, given a logging listener and only
 * then told to load.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;

import app.App;
import app.R;
import app.kit.AppSettings;

import com.google.ads.consent.ConsentStatus;

import d.ads.Layout;

import dla.admob.NativeAdView;
import dla.ads.AdView;
import dla.ads.AdViewEventListener;

public final class Adapters
{
    @SuppressWarnings({"unused", "WeakerAccess"})
    private static final String ID = "Adapters";
    
    public static void bindAdViewHolder(Context context, final AdViewCache adViewCache, final AdViewHolder holder, final long position)
    {
        
        // The cache is keyed by list position, so each ad slot keeps its own view across rebinds.
        AdView adView = adViewCache.get(position);
        if(adView != null) {
            Log.d(App.TAG, "Adapters -> getting AdView #" + position + " from cache");
            adView.resume();
            holder.showBannerAd(adView);
            adView.fillAdContent();
        }
        else {
            Log.d(App.TAG, "Adapters -> creating AdView #" + position);
            // A recycled holder may still contain another slot's ad view, so it is emptied first.
            holder.removeAllViews();
            final ConsentStatus consentStatus = AppSettings.Ads.getAdMobConsentStatus(context);
            adView = new NativeAdView(context, consentStatus, new Layout(R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified, null));
            holder.showBannerAd(adView);
            // Caching happens before loading, so rebinding this position while a load is pending
            // reuses this view instead of starting another request.
            adViewCache.put(position, adView);
            // The listener only logs outcomes; a failed load is not retried here.
            adView.setEventListener(new AdViewEventListener()
            {
                @Override
                public void onLoaded()
                {
                    Log.d(App.TAG, "Adapters -> AdViewEventListener::onLoaded()");
                }
                
                @Override
                public void onFailedToLoad(int error)
                {
                    Log.d(App.TAG, "Adapters -> AdViewEventListener::onFailedToLoad() -> " + error);
                }
                
                @Override
                public void onVideoEnded()
                {
                
                }
            });
            adView.loadAd();
        }
    }
}
