/*
 * Checks the launch hand-off from SplashActivity to MainActivity in three cases: ads removed, an
 * interstitial shown and then dismissed, and no network so that no ad loads. splash() builds the
 * activity and checks the App context and the loading text. assertOpensMain requires MainActivity
 * as the next started activity and the splash to be finishing.
 */
package app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import app.App;
import app.R;
import app.kit.AppSettings;

import d.iab.StoreHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 1: the launch, from App to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void register() {
        StoreHost.register();
    }

    private Activity splash() {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(App.getContext());
        assertEquals(context.getString(R.string.text__loading),
                ((TextView) splash.findViewById(R.id.text__loading)).getText().toString());
        return splash;
    }

    private static void assertOpensMain(final Activity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void idleFor(final long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withAdsOffOpensMainAtOnce() {
        AppSettings.setUserPurchasedAdRemoval(context, true);
        assertOpensMain(splash());
    }

    @Test
    public void withAdsOnOpensMainAfterTheInterstitial() {
        final Activity splash = splash();
        // After one second of looper time the interstitial is up and nothing has been started yet;
        // dismissing it and running due tasks opens main.
        idleFor(1_000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        final Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idleFor(0);
        assertOpensMain(splash);
    }

    @Test
    public void withAdsOnButNoAdOpensMainAfterTheMaximumLoadingTime() throws InterruptedException {
        // With no active network the interstitial never loads, so only the time limit can end the
        // splash.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final long start = System.currentTimeMillis();
        final Activity splash = splash();
        // The splash measures the wall clock, which the looper's idling does not move.
        while (!splash.isFinishing() && System.currentTimeMillis() - start < 10_000) {
            Thread.sleep(100);
            idleFor(250);
        }
        assertTrue(System.currentTimeMillis() - start >= context.getResources().getInteger(R.integer.activity__splash__interstitial_ads__max_loading_time));
        assertOpensMain(splash);
    }
}
