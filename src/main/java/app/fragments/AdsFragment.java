/*
 * Hosts a single banner or native ad in a container of its layout. Nothing is shown if the user
 * bought ad removal, holds a subscription, ads are unsupported or the arguments turn ads off.
 * Arguments choose native versus normal banner, the native layout size and the banner DSize, with
 * resource values as fallback. The first ad is loaded with a listener that shows it once loaded.
 * On failure that listener destroys the ad and builds the same kind from the next provider with a
 * listener that does nothing, so at most one fallback happens. Resume, pause and destroy are
 * forwarded to the current ad view.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.App;
import app.R;
import app.ads.AdMob;
import app.ads.AdProvider;
import app.ads.Ads;
import app.kit.AppSettings;

import d.ads.Layout;
import d.ads.admob.DSize;
import d.fad7.utils.Views;
import d.ju.RoCycleIter;

import dla.ads.AdView;
import dla.ads.AdViewEventListener;

public class AdsFragment
  extends BaseFragment {

  private static final String ID = "bdddb8cf-d6454296-1fa27116-6bda148e.AdsFragment";

  public static final String EXTRA_SHOULD_SHOW_ADS = "bdddb8cf-d6454296-1fa27116-6bda148e.AdsFragment.SHOULD_SHOW_ADS";

  public static final boolean EXTRA_SHOULD_SHOW_ADS_DEFAULT = true;

  public static final String EXTRA_USE_NATIVE_ADS = "bdddb8cf-d6454296-1fa27116-6bda148e.AdsFragment.USE_NATIVE_ADS";

  public static final boolean EXTRA_USE_NATIVE_ADS_DEFAULT = true;

  public static final String EXTRA_D_SIZE = "bdddb8cf-d6454296-1fa27116-6bda148e.AdsFragment.D_SIZE";

  public static final String EXTRA_USE_SMALL_BANNER = "bdddb8cf-d6454296-1fa27116-6bda148e.AdsFragment.USE_SMALL_BANNER";

  public static final boolean EXTRA_USE_SMALL_BANNER_DEFAULT = true;


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment__ads, container, false);
  }

  @Override
  public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    adViewContainer = Views.findById(v, R.id.ad_view_container);
    // adViewContainer must be set first, since setupBannerAd does nothing without it.
    setupBannerAd();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (null != adView) {
      adView.resume();
    }
  }

  @Override
  public void onPause() {
    // The ad is paused before super here and destroyed before super in onDestroy, while resume
    // follows super.
    if (null != adView) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (null != adView) {
      adView.destroy();
    }
    super.onDestroy();
  }

  protected boolean isUsingNormalBannerAd() {
    Bundle args = getArguments();
    // An explicit EXTRA_USE_NATIVE_ADS argument overrides the resources, and normal is then its
    // negation; without the argument the resources decide and may select neither style.
    return args.containsKey(EXTRA_USE_NATIVE_ADS) ?
             !args.getBoolean(EXTRA_USE_NATIVE_ADS, EXTRA_USE_NATIVE_ADS_DEFAULT) :
             Ads.isUsingNormalBanner(getContext());
  }

  protected boolean isUsingNativeBannerAd() {
    Bundle args = getArguments();
    return args.containsKey(EXTRA_USE_NATIVE_ADS) ?
             args.getBoolean(EXTRA_USE_NATIVE_ADS, EXTRA_USE_NATIVE_ADS_DEFAULT) :
             Ads.isUsingNativeBanner(getContext());
  }

  private void setupBannerAd() {
    final Context ctx = getContext();
    // All four conditions must hold; EXTRA_SHOULD_SHOW_ADS defaults to true, so ads appear unless
    // an argument disables them.
    if (!AppSettings.userPurchasedAdRemoval(ctx)
        && !AppSettings.userHasSubscription(ctx)
        && AdMob.isSupported(ctx)
        && getArguments().getBoolean(EXTRA_SHOULD_SHOW_ADS, EXTRA_SHOULD_SHOW_ADS_DEFAULT)) {
      if (null != adViewContainer
            && null == adView) {
        AdViewEventListener ael = new AdViewEventListener() {
          @Override public void onLoaded() {
            // Load callbacks can arrive after the fragment has left its activity, so the view is
            // only touched while the fragment is attached and not being removed.
            if (isAdded() || isResumed()) {
              if (!isDetached() && !isRemoving()) {
                Log.d(App.TAG, AdsFragment.this.getClass() + "::AdViewEventListener::onLoaded()");
                showBannerAd(true);
              }
            }
          }

          // Falls back to the next provider once
          @Override public void onFailedToLoad(int errorCode) {
            if (isAdded() || isResumed()) {
              if (!isDetached() && !isRemoving()) {
                Log.d(App.TAG, AdsFragment.this.getClass() + "::AdViewEventListener::onFailedToLoad() -> " + errorCode);
                showBannerAd(false);
                if (null != adView) {
                  // The field is cleared before destroy so the failed view is never reused; its
                  // view was already removed from the container just above.
                  AdView failedAdView = adView;
                  adView = null;
                  failedAdView.destroy();
                }
                // useNext true asks this fragment's cycle for its next provider instead of the
                // current one.
                AdProvider adProvider = AdProvider.currentOrNext(allAdProviders, true);
                if (!isUsingNormalBannerAd()) {
                  if (isUsingNativeBannerAd()) {
                    Layout layout = new Layout(getArguments().getBoolean(EXTRA_USE_SMALL_BANNER, EXTRA_USE_SMALL_BANNER_DEFAULT) ?
                                                 R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified__for__lists :
                                                 R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified,
                                               null);
                    adView = adProvider.newNativeAd(ctx, layout);
                    // This listener ignores every event, so a second failure triggers no further
                    // fallback, and the view is shown right away rather than on load.
                    adView.setEventListener(new AdViewEventListener() {
                      @Override public void onLoaded() { }
                      @Override public void onFailedToLoad(int i) { }
                      @Override public void onVideoEnded() { }
                    });
                    adView.loadAd();
                    if (isUsingNativeBannerAd()) {
                      showBannerAd(true);
                    }
                  }
                } else {
                  adView = adProvider.newBannerAd(ctx, getDSize());
                  adView.setEventListener(new AdViewEventListener() {
                    @Override public void onLoaded() { }
                    @Override public void onFailedToLoad(int i) { }
                    @Override public void onVideoEnded() { }
                  });
                  adView.loadAd();
                  if (isUsingNormalBannerAd()) {
                    showBannerAd(true);
                  }
                }
              }
            }
          }

          @Override public void onVideoEnded() { }
        };
        AppSettings.Ads.getAdMobConsentStatus(ctx);
        AdProvider adProvider = AdProvider.currentOrNext(allAdProviders, false);
        // When the resources select neither normal nor native, no ad is created at all.
        if (!isUsingNormalBannerAd()) {
          if (isUsingNativeBannerAd()) {
            Layout layout = new Layout(getArguments().getBoolean(EXTRA_USE_SMALL_BANNER, EXTRA_USE_SMALL_BANNER_DEFAULT) ?
                                     R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified__for__lists :
                                     R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified,
                                   null);
            adView = adProvider.newNativeAd(ctx, layout);
            adView.setEventListener(ael);
            adView.loadAd();
          }
        } else {
          adView = adProvider.newBannerAd(ctx, getDSize());
          adView.setEventListener(ael);
          adView.loadAd();
        }
      }
    }
  }

  /**
   * Each fragment instance has its own iterator and so keeps its own position in the provider
   * cycle.
   */
  private final RoCycleIter<AdProvider> allAdProviders = AdProvider.all();

  private DSize getDSize() {
    DSize ds = (DSize) getArguments().getSerializable(EXTRA_D_SIZE);
    if (null == ds) {
      ds = DSize.getDefault();
    }
    return ds;
  }

  @Nullable private ViewGroup adViewContainer;

  private AdView adView;

  protected void showBannerAd(boolean show) {
    if (null == adViewContainer) { return; }
    if (show) {
      View vToShow = null;
      // A container that already holds exactly one child keeps it, so a repeated show does not add
      // the view again; an empty container, or one with several children, is cleared and gets the
      // ad's view, centred at its wrapped size.
      if (1 == adViewContainer.getChildCount()) {
        vToShow = adViewContainer.getChildAt(0);
      }
      if (null == vToShow) {
        adViewContainer.removeAllViews();
        vToShow = null == adView ? null : adView.getView();
        if (null != vToShow) {
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                           LinearLayout.LayoutParams.WRAP_CONTENT,
                                           LinearLayout.LayoutParams.WRAP_CONTENT
                                         );
          lp.gravity = Gravity.CENTER_HORIZONTAL;
          adViewContainer.addView(vToShow, lp);
        }
      }
    } else {
      // Hiding removes the view instead of changing visibility; showBannerAdContainer is the
      // visibility switch.
      adViewContainer.removeAllViews();
    }
  }

  protected final void showBannerAdContainer(boolean show) {
    if (null != adViewContainer) {
      adViewContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  public boolean shouldUseMediumBannerAd() {
    return false;
  }

}
