/*
 * Enumerates the two ad networks and builds each kind of ad view for whichever network a value
 * names. Callers take a cycling iterator from all(), pick a provider with currentOrNext, then call
 * its factories. Every factory catches any Throwable, logs it and returns null, so callers must be
 * ready for a null ad. AdMob ads always receive the consent status read from the app's ad
 * settings, while Facebook ads get none.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import app.App;
import app.R;
import app.kit.AppSettings;

import com.facebook.ads.AdSize;

import d.ads.Layout;
import d.ads.admob.DSize;
import d.ju.RoCycleIter;

import dla.ads.AdView;
import dla.ads.Interstitial;
import dla.ads.RewardedVideo;
import dla.fa.InterstitialAd;
import dla.fa.NativeAdView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public enum AdProvider {

  ADMOB,

  FACEBOOK;


  public static final long DELAY_BETWEEN_PROVIDER_CHANGE = 1000;


  /**
   * Shared by every small AdMob native ad, whereas the big and list layouts are built anew on each
   * call.
   */
  private static final Layout ADMOB_SMALL_LAYOUT = new Layout(R.layout.ad_mob__small_native_ad, null);


  /**
   * Built from values() in declaration order, so ADMOB precedes FACEBOOK, and the list is wrapped
   * unmodifiable.
   */
  public static RoCycleIter<AdProvider> all() {
    return new RoCycleIter<>(Collections.unmodifiableList(
      Arrays.asList(AdProvider.values())
    ));
  }

  public static AdProvider currentOrNext(RoCycleIter<AdProvider> all, boolean useNext) {
    // A null iterator yields null; useNext true asks for next(), otherwise currentOrNext() is
    // used.
    return null == all ? null : (useNext ? all.next() : all.currentOrNext());
  }

  public static HashMap<AdProvider, Layout> makeNativeAdLayoutMap(RoCycleIter<AdProvider> all,
                                                                  NativeAdLayoutMaker layoutMaker) {
    // Null providers and null layouts are skipped, so the map may hold fewer entries than there
    // are providers, or none at all.
    HashMap<AdProvider, Layout> nativeAdLayoutMap = new HashMap<>(3);
    for (AdProvider p : all) {
      if (null != p) {
        Layout layout = layoutMaker.make(p);
        if (null != layout) {
          nativeAdLayoutMap.put(p, layout);
        }
      }
    }
    return nativeAdLayoutMap;
  }


  public Interstitial newInterstitialAd(Context context) {
    try {
      switch (this) {
        // default shares the ADMOB branch, so any value not listed falls back to AdMob; every
        // factory below repeats this pattern.
        default:
        case ADMOB:
          return new dla.admob.InterstitialAd(context, AppSettings.Ads.getAdMobConsentStatus(context));
        case FACEBOOK:
          return new InterstitialAd(context);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public AdView newBigNativeAd(Context context) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.NativeAdView(context, AppSettings.Ads.getAdMobConsentStatus(context),
                                                     new Layout(R.layout.admob__big_native_ad__for__ad_activity, null));
        case FACEBOOK:
          // Facebook native ads use a preset layout from NativeAdView rather than an app layout.
          return new NativeAdView(context, NativeAdView.BIG_LAYOUT, null);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public AdView newSmallNativeAd(Context context) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.NativeAdView(context, AppSettings.Ads.getAdMobConsentStatus(context), ADMOB_SMALL_LAYOUT);
        case FACEBOOK:
          return new NativeAdView(context, NativeAdView.SMALL_LAYOUT, null);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public AdView newNativeAdForLists(Context context) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.NativeAdView(context,
                                                     AppSettings.Ads.getAdMobConsentStatus(context),
                                                     new Layout(
                                                       R.layout.admob__native_ad_for_lists, null));
        case FACEBOOK:
          // No separate Facebook list layout exists here, so lists reuse the small preset.
          return new NativeAdView(context, NativeAdView.SMALL_LAYOUT, null);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public AdView newNativeAd(Context ctx, Layout layout) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.NativeAdView(ctx, AppSettings.Ads.getAdMobConsentStatus(ctx), layout);
        case FACEBOOK:
          // The caller's layout goes to Facebook as is, while AdMob gets it alongside the consent
          // status.
          return new NativeAdView(ctx, layout, null);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public AdView newBannerAd(Context context, DSize size) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.AdView(context, AppSettings.Ads.getAdMobConsentStatus(context), size);
        case FACEBOOK:
          // Sizes without a Facebook counterpart stay null
          AdSize faSize = null;
          // A null size skips the mapping, so Facebook receives a null size; MEDIUM_RECTANGLE and
          // LARGE_BANNER both become RECTANGLE_HEIGHT_250, and BANNER becomes BANNER_HEIGHT_50.
          if (null != size) {
            switch (size) {
              case MEDIUM_RECTANGLE:
                faSize = AdSize.RECTANGLE_HEIGHT_250;
              break;
              case LARGE_BANNER:
                faSize = AdSize.RECTANGLE_HEIGHT_250;
              break;
              case BANNER:
                faSize = AdSize.BANNER_HEIGHT_50;
              break;
            }
          }
          return new dla.fa.AdView(context, faSize);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }

  public RewardedVideo newRewardedVideoAd(Context context) {
    try {
      switch (this) {
        default:
        case ADMOB:
          return new dla.admob.RewardedVideo(context, AppSettings.Ads.getAdMobConsentStatus(context));
        case FACEBOOK:
          return new dla.fa.RewardedVideo(context);
      }
    } catch (Throwable thr) {
      Log.e(App.TAG, thr.getMessage(), thr);
    }
    return null;
  }


  /**
   * Lets makeNativeAdLayoutMap ask the caller for a layout per provider; returning null leaves
   * that provider out of the map.
   */
  public interface NativeAdLayoutMaker {
    Layout make(AdProvider provider);
  }

}
