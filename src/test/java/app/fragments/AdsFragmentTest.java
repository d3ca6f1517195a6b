/*
 * Checks ad views in MainActivity's pages and from each AdProvider factory, under Robolectric.
 * pageAds walks the pager's view tree depth first and collects each ad_view_container without
 * looking inside it. The list therefore follows the pages' view order. Tests check banner heights
 * in density pixels, one fallback to the next provider when offline, six load outcomes per
 * provider, and Adapters.bindAdViewHolder reusing a cached native ad per position.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.R;
import app.activities.AdActivityTest;
import app.activities.MainActivity;
import app.adapters.AdViewCache;
import app.adapters.AdViewHolder;
import app.adapters.Adapters;
import app.ads.AdProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import d.ads.Layout;
import d.ads.admob.DSize;
import d.iab.StoreHost;

import dla.ads.AdViewEventListener;
import dla.ads.InterstitialEventListener;
import dla.ads.RewardedVideoEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Banners and native banners in the pages' ad_view_container, every AdProvider factory, list ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Converts dp to pixels: at density 2 a 250 dp height is 500 px; Math.round covers fractional
   * densities.
   */
  private final float dp = context.getResources().getDisplayMetrics().density;

  @Before
  public void register() {
    StoreHost.register();
  }

  /** The ad_view_container of each page alive (Home, Favorites, Settings), in that order. */
  private static List<ViewGroup> pageAds(final MainActivity activity) {
    final List<ViewGroup> ads = new ArrayList<>();
    collect(activity.findViewById(R.id.pager), ads);
    return ads;
  }

  private static void collect(final View v, final List<ViewGroup> ads) {
    // A matched container is not searched further, so ad views nested inside it add no entries.
    if (v.getId() == R.id.ad_view_container) {
      ads.add((ViewGroup) v);
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), ads);
    }
  }

  private static View ad(final ViewGroup container) {
    // Every container must hold exactly one ad view.
    assertEquals(1, container.getChildCount());
    return container.getChildAt(0);
  }

  private MainActivity start() {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
    shadowOf(getMainLooper()).idle();
    return activity;
  }

  private static String headline(final View ad) {
    return ((TextView) ad.findViewById(R.id.dl_ad_mob__025f9c20__headline)).getText().toString();
  }

  @Test
  public void pagesShowTheirAdAndABannerWithoutSizeIsABanner() {
    final MainActivity activity = start();
    final List<ViewGroup> ads = pageAds(activity);
    assertEquals(3, ads.size());
    // Home asks for a medium rectangle banner; the others get native banners (ads__banner__default).
    assertEquals(Math.round(250 * dp), ((ViewGroup) ad(ads.get(0))).getChildAt(0).getLayoutParams().height);
    assertEquals("Ad", headline(ad(ads.get(1))));
    assertEquals("Ad", headline(ad(ads.get(2))));

    final AdsFragment banner = new AdsFragment();
    banner.getArguments().putBoolean(AdsFragment.EXTRA_USE_NATIVE_ADS, false);
    // commitNow attaches the fragment at once, so its view exists before the looper runs its load.
    activity.getSupportFragmentManager().beginTransaction().add(R.id.pager, banner).commitNow();
    shadowOf(getMainLooper()).idle();
    // Without native ads and without a size, the fragment's first child is an AdView whose content
    // is 50 dp tall.
    final AdView ad = (AdView) ((ViewGroup) banner.getView()).getChildAt(0);
    assertEquals(Math.round(50 * dp), ad.getChildAt(0).getLayoutParams().height);
  }

  @Test
  public void aFailedBannerFallsBackOnceToTheNextProvider() throws InterruptedException {
    // The network is never restored in this test, so every load keeps failing.
    AdActivityTest.network(false);
    final MainActivity activity = start();
    // Home's banner: the fallback banner is shown too.
    assertTrue(ad(pageAds(activity).get(0)) instanceof com.facebook.ads.AdView);
    final View fallback = ad(pageAds(activity).get(1));
    assertTrue(!(fallback instanceof UnifiedNativeAdView));
    final long end = System.currentTimeMillis() + 1000;
    AdActivityTest.await(() -> System.currentTimeMillis() > end);
    // The same view is still in place after a second of wall time, so a failed fallback triggers
    // no further swap.
    assertSame(fallback, ad(pageAds(activity).get(1)));
  }

  @Test
  public void everyFactoryGivesAWorkingAdOfEachProvider() throws InterruptedException {
    for (final AdProvider provider : AdProvider.values()) {
      // One-element arrays serve as counters because the anonymous listeners can capture only
      // effectively final locals.
      final int[] loaded = {0}, failed = {0};
      final AdViewEventListener views = new AdViewEventListener() {
        @Override public void onLoaded() { loaded[0]++; }
        @Override public void onFailedToLoad(final int errorCode) { failed[0]++; }
        @Override public void onVideoEnded() { }
      };
      for (final dla.ads.AdView ad : new dla.ads.AdView[] {provider.newBannerAd(context, DSize.LARGE_BANNER),
          provider.newBigNativeAd(context), provider.newSmallNativeAd(context), provider.newNativeAdForLists(context),
          provider.newNativeAd(context, new Layout(R.layout.dl_ad_mob__025f9c20__ad_mob__native_ad__unified, null))}) {
        ad.setEventListener(views);
        ad.loadAd();
      }
      provider.newInterstitialAd(context).setEventListener(new InterstitialEventListener() {
        @Override public void onLoaded() { loaded[0]++; }
        @Override public void onFailedToLoad(final int errorCode) { failed[0]++; }
        @Override public void onOpened() { }
        @Override public void onClosed() { }
      });
      final dla.ads.RewardedVideo video = provider.newRewardedVideoAd(context);
      video.setEventListener(new RewardedVideoEventListener() {
        @Override public void onLoaded() { loaded[0]++; }
        @Override public void onFailedToLoad(final int errorCode) { failed[0]++; }
        @Override public void onOpened() { }
        @Override public void onStarted() { }
        @Override public void onCompleted() { }
        @Override public void onRewarded(final Object reward) { }
        @Override public void onClosed() { }
      });
      video.loadAd();
      // Six outcomes are expected: one for each of the five view ads and one for the rewarded
      // video, whose loadAd calls are made above.
      AdActivityTest.await(() -> loaded[0] + failed[0] == 6);
      // The Audience Network SDK cannot load its ad code under Robolectric: its ads fail, as offline.
      assertEquals(provider == AdProvider.ADMOB ? 6 : 0, loaded[0]);
    }
  }

  @Test
  public void bindAdViewHolderShowsACachedOrNewNativeAd() {
    final AdViewCache cache = new AdViewCache();
    final AdViewHolder first = new AdViewHolder(new FrameLayout(context));
    // With an empty cache, position 7 gets a new native ad that is stored in the cache and shown
    // as the holder's first child.
    Adapters.bindAdViewHolder(context, cache, first, 7);
    shadowOf(getMainLooper()).idle();
    final View ad = cache.get(7).getView();
    assertSame(ad, ((ViewGroup) first.itemView).getChildAt(0));
    assertEquals("Ad", headline(ad));

    final AdViewHolder second = new AdViewHolder(new FrameLayout(context));
    // A second holder bound to the same position shows the same view object, and the cache entry
    // remains.
    Adapters.bindAdViewHolder(context, cache, second, 7);
    assertSame(ad, ((ViewGroup) second.itemView).getChildAt(0));
    assertNotNull(cache.get(7));
  }
}
