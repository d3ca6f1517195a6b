package app.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The long and boolean settings (BeatKitTest has the int and string ones): a missing key gives
 * the caller's default, a stored value comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void longAndBooleanRoundTripAndMissingKeysGiveTheDefault() {
        final Context context = RuntimeEnvironment.getApplication();
        assertEquals(0L, AppSettings.Ads.getLastServerSynced(context));
        AppSettings.Ads.setLastServerSynced(context, 1L << 40);
        assertEquals(1L << 40, AppSettings.Ads.getLastServerSynced(context));

        assertTrue(AppSettings.Ads.isPopupNativeEnabled(context));
        AppSettings.Ads.setPopupNativeEnabled(context, false);
        assertFalse(AppSettings.Ads.isPopupNativeEnabled(context));
    }
}
