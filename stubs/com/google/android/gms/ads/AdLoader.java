// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads: a loaded one goes to the forUnifiedNativeAd listener, a failure to the
 * AdListener.
 */
public final class AdLoader {

    private final Context context;

    private final String adUnitId;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

    private final AdListener adListener;

    private AdLoader(final Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        onLoaded = builder.onLoaded;
        adListener = builder.adListener;
    }

    public void loadAd(final AdRequest request) {
        StandIn.request(context, adUnitId, new StandIn.Answer() {
            @Override
            public void loaded() {
                if (onLoaded != null) {
                    onLoaded.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
            }

            @Override
            public void failed(final int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static final class Builder {

        private final Context context;

        private final String adUnitId;

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

        private AdListener adListener;

        public Builder(final Context context, final String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(final AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * The placeholder has no images or video for the options to shape.
         */
        public Builder withNativeAdOptions(final NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
