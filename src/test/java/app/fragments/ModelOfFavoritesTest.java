package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import app.providers.BeatProvider;

import d.sp.SimpleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favorites model hands its observers a fresh cursor at once and after each change. */
@RunWith(RobolectricTestRunner.class)
public class ModelOfFavoritesTest {

    @Test
    public void aChangeOfTheFavoritesDeliversAFreshCursor() {
        final Application app = RuntimeEnvironment.getApplication();
        final FragmentOfFavorites.ModelOfFavorites model = new FragmentOfFavorites.ModelOfFavorites(app);
        final List<Integer> counts = new ArrayList<>();
        model.cursor.observeForever(c -> counts.add(c.getCount()));

        final ContentValues cv = new ContentValues();
        cv.put("beats", "HLOL");
        cv.put("bpm", 60);
        cv.put("division", 0);
        cv.put("sound_set", 0);
        app.getContentResolver().insert(SimpleContract.getContentUri(app, BeatProvider.class, BeatProvider.Favorites.class), cv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1), counts);
    }
}
