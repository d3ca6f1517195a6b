/*
 * Wraps the AdMob rewarded video ad behind the dla.ads.RewardedVideo interface. The SDK ad object
 * is obtained once at construction from MobileAds with the application context. setEventListener()
 * installs an SDK listener that forwards load, open, start, close, reward, completion and failure
 * events to the caller's listener. loadAd() looks up the rewarded ad unit ID on every call and
 * sends a request carrying the stored consent status. isLoaded(), show(), resume(), pause() and
 * destroy() pass straight through to the SDK object.
 */
package dla.admob;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import dla.ads.RewardedVideoEventListener;

public final class RewardedVideo implements dla.ads.RewardedVideo {
    private final Context context;
    private final ConsentStatus consentStatus;
    private final RewardedVideoAd ad;
    private RewardedVideoEventListener eventListener;

    public RewardedVideo(Context context, ConsentStatus consentStatus) {
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;
        this.ad = MobileAds.getRewardedVideoAdInstance(this.context);
    }

    @Override
    public String name() {
        return "AdMob RewardedVideoAd";
    }

    @Override
    public void setEventListener(final RewardedVideoEventListener listener) {
        // The same listener twice returns early, and null clears the SDK listener so events stop.
        // Any other value replaces it, with the new listener captured by the anonymous class
        // rather than read from the field later.
        if (this.eventListener == listener) return;
        this.eventListener = listener;
        if (listener == null) ad.setRewardedVideoAdListener(null);
        else ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdLoaded()");
                listener.onLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdOpened()");
                listener.onOpened();
            }

            @Override
            public void onRewardedVideoStarted() {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoStarted()");
                listener.onStarted();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdClosed()");
                listener.onClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewarded()");
                // The SDK's RewardItem is passed through unchanged, so listeners read its type and
                // amount directly from the SDK object.
                listener.onRewarded(rewardItem);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application is only logged under AdMob.DEBUG and is not forwarded to
                // the listener.
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdLeftApplication()");
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (AdMob.DEBUG)
                    Log.d("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoCompleted()");
                listener.onCompleted();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Failures log at error level even without AdMob.DEBUG, while every other event
                // logs at debug level only when it is set.
                Log.e("dla-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdFailedToLoad() -> " + errorCode);
                listener.onFailedToLoad(errorCode);
            }
        });
    }

    @Override
    public void resume() {
        ad.resume();
    }

    @Override
    public void pause() {
        ad.pause();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void loadAd() {
        // The ID is fetched on each call. A null ID skips the request: only an error is logged,
        // and the listener gets no onFailedToLoad, so anything waiting on the listener sees no
        // event at all.
        String adUnitId = AdMob.getRewardedVideoAdUnitId(context);
        if (adUnitId != null) {
            ad.loadAd(adUnitId, AdMob.newAdRequest(context, consentStatus));
        } else {
            Log.e("dla-admob::24ac2662::0.8.0", getClass() + "::loadAd() -> ad unit ID is null");
        }
    }

    @Override
    public boolean isLoaded() {
        // Reflects SDK state, so it turns true only after a request succeeds. show() does not
        // check it itself.
        return ad.isLoaded();
    }

    @Override
    public void show() {
        ad.show();
    }
}
