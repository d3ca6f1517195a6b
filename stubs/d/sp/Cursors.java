// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp;

import android.database.Cursor;

/**
 * Cursor helpers.
 */
public final class Cursors {

    /**
     * @return the row count, or 0 for a null cursor.
     */
    public static int getCount(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    private Cursors() {
    }
}
