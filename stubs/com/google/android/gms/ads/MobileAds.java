// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private static Context rewardedVideoAdOwner;

    public static void initialize(final Context context, final String applicationId) {
        StandIn.trackResumedActivity(context);
    }

    /**
     * One rewarded video ad is shared by the whole application.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        final Context application = context.getApplicationContext();
        if (rewardedVideoAdOwner != application) {
            rewardedVideoAd = new RewardedVideoAd(application);
            rewardedVideoAdOwner = application;
        }
        return rewardedVideoAd;
    }

    private MobileAds() {
    }
}
