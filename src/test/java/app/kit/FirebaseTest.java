/*
 * Checks that the third app start logs user_open_app_3rd_time once and a later start does not log
 * it again, catching logEvent through a Robolectric shadow in place of the real analytics client.
 */
package app.kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import app.activities.MainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric shadow FirebaseAnalytics, a library class it would not
 * instrument otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseTest.ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class FirebaseTest {

    /** Records the events that reach FirebaseAnalytics.logEvent. */
    @Implements(FirebaseAnalytics.class)
    public static final class ShadowFirebaseAnalytics {
        /**
         * Static, so the test clears it before it starts recording.
         */
        static final List<String> EVENTS = new ArrayList<>();

        @Implementation
        protected void logEvent(final String name, final Bundle params) {
            EVENTS.add(name);
        }
    }

    @Test
    public void thirdStartIsLoggedOnce() {
        ShadowFirebaseAnalytics.EVENTS.clear();
        // Two starts recorded up front make the loop's launches the third and fourth.
        AppSettings.incrementAppStartCount(RuntimeEnvironment.getApplication());
        AppSettings.incrementAppStartCount(RuntimeEnvironment.getApplication());
        for (int start = 3; start <= 4; start++) {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, count("user_open_app_3rd_time"));
    }

    private static int count(final String event) {
        int n = 0;
        // Counts exact matches only; other events may be in the list.
        for (final String e : ShadowFirebaseAnalytics.EVENTS) if (event.equals(e)) n++;
        return n;
    }
}
