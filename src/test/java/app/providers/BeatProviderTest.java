/*
 * Exercises the favorites table through the ContentResolver, with URIs built by SimpleContract as
 * the app builds them. It covers inserts on the list URI, update and delete on item URIs, the
 * order of names a query returns, change notifications, and a NOT NULL column refusing null. The
 * helpers insert a row with fixed beats, division and sound set, and read back the name column.
 */
package app.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import d.sp.SimpleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favorites table through the provider the manifest declares and the URIs the app builds. */
@RunWith(RobolectricTestRunner.class)
public class BeatProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final Uri list = SimpleContract.getContentUri(context, BeatProvider.class, BeatProvider.Favorites.class);

    private long insert(final String name, final Integer bpm) {
        final ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("beats", "HLOL");
        cv.put("bpm", bpm);
        cv.put("division", 0);
        cv.put("sound_set", 0);
        return ContentUris.parseId(resolver.insert(list, cv));
    }

    private List<String> names(final Uri uri) {
        final List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    private Uri item(final long id) {
        return SimpleContract.getContentItemUri(context, BeatProvider.class, BeatProvider.Favorites.class, id);
    }

    @Test
    public void crudByListAndItemUrisSortsByNameAndNotifies() {
        assertEquals("content://com.dlfreegames.metronomo.providers.BeatProvider/favorites", list.toString());
        final List<Uri> changes = new ArrayList<>();
        // Registered with notifyForDescendants true, so changes on item URIs reach it as well as
        // list ones.
        resolver.registerContentObserver(list, true, new ContentObserver(null) {
            @Override public void onChange(final boolean selfChange, final Uri uri) {
                changes.add(uri);
            }
        });
        final long b = insert("b", 60);
        final long a = insert("A", 60);
        insert("c", 60);
        insert(null, 60);
        // Null sorts first and letters ignore case: A before b.
        assertEquals(Arrays.asList(null, "A", "b", "c"), names(list));

        final ContentValues cv = new ContentValues();
        cv.put("name", "it's");
        // The update touches one row; "it's" checks that a quote in the value round-trips.
        assertEquals(1, resolver.update(item(a), cv, null, null));
        assertEquals(Arrays.asList("it's"), names(item(a)));
        assertEquals(1, resolver.delete(item(b), null, null));
        assertEquals(Arrays.asList(null, "c", "it's"), names(list));
        // Four inserts notify the list URI; the update and delete notify the item URI they were
        // given.
        assertEquals(Arrays.asList(list, list, list, list, item(a), item(b)), changes);
    }

    @Test(expected = SQLException.class)
    public void notNullColumnsRefuseNull() {
        // A null bpm is refused as an SQLException, which the test expects.
        insert("no tempo", null);
    }
}
