/*
 * Checks MainActivity's ads under Robolectric: the interstitial on stop, the native-ad popup on
 * back, retries after failed loads, the consent form, and an ad-removal purchase. Each test first
 * drains the main looper after setup so that work posted during start has run. network(false)
 * saves the active NetworkInfo in a static field so that network(true) can put it back. await
 * polls a condition while sleeping real time and moving the looper's clock, so SDK threads and
 * delayed retries can both finish.
 */
package app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.R;
import app.ads.AdMob;
import app.kit.AppSettings;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import d.iab.StoreHost;
import d.sp.simplesettings.SimpleSettingsProvider.SimpleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Interstitials, the exit popup, their retries and ad consent, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void register() {
    StoreHost.register();
  }

  private static MainActivity start() {
    // setup() takes the activity through create, start, resume and visible before the looper is
    // drained.
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(getMainLooper()).idle();
    return activity;
  }

  /**
   * Null until network(false) runs, so network(false) must come before network(true) or the
   * network stays unset.
   */
  private static NetworkInfo connected;

  public static void network(final boolean on) {
    final ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    if (!on) connected = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
  }

  /** Runs the main looper on, and lets the Audience Network SDK's threads answer. */
  public static void await(final BooleanSupplier done) throws InterruptedException {
    // The assertion runs before each wait, so there are at most 300 rounds: 300 × 10 ms is 3 s of
    // real sleep and 300 × 50 ms is 15 s of looper time before "timed out".
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue("timed out", i < 300);
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  private static ViewGroup body(final Dialog popup) {
    // The popup's ad view is the first child of this container.
    return popup.findViewById(R.id.body);
  }

  @Test
  public void stopShowsTheLoadedInterstitialAndTheThirdSendsItsEvent() {
    final MainActivity activity = start();
    // Each round shows the loaded interstitial, which leaves none loaded, and then idles after
    // dismiss so that the next one can load before the next round's first assertion.
    for (int shown = 1; shown <= 3; shown++) {
      assertTrue(activity.isInterstitialAdLoaded());
      activity.findViewById(R.id.cmd__stop).performClick();
      final Dialog ad = ShadowDialog.getLatestDialog();
      assertTrue(ad.isShowing());
      assertFalse(activity.isInterstitialAdLoaded());
      ad.dismiss();
      shadowOf(getMainLooper()).idle();
    }
    assertTrue(SimpleSettings.getBoolean(context, "f5920b32-65f4c183-844dfe7c-9543c483.Firebase.user_saw_3_interstitials.sent", false));
    // The call itself adds one, so 4 proves that the three showings were counted once each.
    assertEquals(4, AppSettings.Ads.incrementInterstitialShownCount(context));
  }

  private static boolean floating(final Resources.Theme theme) {
    final TypedValue value = new TypedValue();
    // resolveAttribute is false when the theme lacks the attribute, and a nonzero data value means
    // true.
    return theme.resolveAttribute(android.R.attr.windowIsFloating, value, true) && (value.data != 0);
  }

  @Test
  public void backShowsTheNativeAdPopupNoReloadsAndYesExits() {
    final MainActivity activity = start();
    // The popup's ad is themed apart, so the activity keeps its own theme.
    assertFalse(floating(activity.getTheme()));
    activity.onBackPressed();
    shadowOf(getMainLooper()).idle();
    Dialog popup = ShadowDialog.getLatestDialog();
    assertTrue(body(popup).getChildAt(0) instanceof UnifiedNativeAdView);
    // The positive button only closes the popup; the second back press must show a fresh native
    // ad.
    popup.findViewById(R.id.cmd__positive).performClick();
    shadowOf(getMainLooper()).idle();
    assertFalse(popup.isShowing());
    assertFalse(activity.isFinishing());

    activity.onBackPressed();
    shadowOf(getMainLooper()).idle();
    popup = ShadowDialog.getLatestDialog();
    assertTrue(body(popup).getChildAt(0) instanceof UnifiedNativeAdView);
    popup.findViewById(R.id.cmd__negative).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void failedLoadsRetryAfterASecondWithTheNextProvider() throws InterruptedException {
    network(false);
    final MainActivity activity = start();
    assertFalse(activity.isInterstitialAdLoaded());
    network(true);
    final long failed = SystemClock.uptimeMillis();
    // AdMob failed; Audience Network comes next and fails here; a second later AdMob loads.
    await(activity::isInterstitialAdLoaded);
    // Uptime is the looper's clock that await moves: a one-second wait after the AdMob failure and
    // another after the Audience Network failure give at least 1000 + 1000 = 2000 ms.
    assertTrue(SystemClock.uptimeMillis() - failed >= 2000);
    activity.onBackPressed();
    shadowOf(getMainLooper()).idle();
    assertTrue(body(ShadowDialog.getLatestDialog()).getChildAt(0) instanceof UnifiedNativeAdView);
  }

  @Test
  public void aRetryPendingAtDestroyLoadsNoAd() throws InterruptedException {
    network(false);
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(getMainLooper()).idle();
    final MainActivity activity = controller.get();
    // The activity is destroyed while offline, so a retry is still pending when the network comes
    // back.
    controller.pause().stop().destroy();
    network(true);
    // 5000 ms of looper time passes, which is more than both retry delays above; at 50 ms per
    // round that is about 100 rounds, within await's limit.
    final long end = SystemClock.uptimeMillis() + 5000;
    await(() -> SystemClock.uptimeMillis() > end);
    assertFalse(activity.isInterstitialAdLoaded());
  }

  @Test
  public void consentIsAskedOnceAndTheChoiceShapesEveryRequest() {
    final MainActivity activity = start();
    final AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(ConsentStatus.UNKNOWN, AppSettings.Ads.getAdMobConsentStatus(context));
    form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(ConsentStatus.NON_PERSONALIZED, AppSettings.Ads.getAdMobConsentStatus(context));
    // The NON_PERSONALIZED choice puts npa "1" into the AdMob extras of every new request.
    assertEquals("1", AdMob.newAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

    start();
    // The latest dialog is still the first form, so the second start asked nothing.
    assertEquals(form, ShadowDialog.getLatestDialog());
    assertEquals(ConsentStatus.NON_PERSONALIZED, AppSettings.Ads.getAdMobConsentStatus(context));

    activity.collectUserAdConsent();
    shadowOf(getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(ConsentStatus.PERSONALIZED, AppSettings.Ads.getAdMobConsentStatus(context));
    // PERSONALIZED leaves requests without AdMob extras.
    assertNull(AdMob.newAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class));
  }

  @Test
  public void withAdRemovalNoAdIsCreated() {
    AppSettings.setUserPurchasedAdRemoval(context, true);
    final MainActivity activity = start();
    // With ads removed the banner container stays empty, and back finishes the activity at once
    // without a popup.
    assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount());
    assertFalse(activity.isInterstitialAdLoaded());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
