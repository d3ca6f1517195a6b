/*
 * Declares a SimpleProvider whose database file is beats.sqlite and whose favorites table schema
 * is given by the annotated column-name constants of the nested Favorites interface.
 */
package app.providers;

import d.sp.SimpleProvider;
import d.sp.annotation.Column;
import d.sp.annotation.Table;
import d.sp.database.BaseTable;

public final class BeatProvider extends SimpleProvider {

    private static final String ID = "4ab4c1a1-4abf168f-baac1720-73348d78.BeatProvider";

    private static final String DATABASE_FILENAME = "beats.sqlite";

    /**
     * Supplies the fixed file name of this provider's SQLite database.
     */
    @Override
    protected String getDatabaseFileName() {
        return DATABASE_FILENAME;
    }

    @SuppressWarnings("WeakerAccess")
    @Table(value = Favorites.TABLE_NAME, defaultSortOrder = Favorites.DEFAULT_SORT_ORDER)
    public interface Favorites extends BaseTable {

        String TABLE_NAME = "favorites";

        /**
         * Resolves to "favorites.name COLLATE NOCASE", so rows sort by name case-insensitively.
         */
        String DEFAULT_SORT_ORDER = TABLE_NAME + "." + Favorites.COLUMN_NAME + " COLLATE NOCASE";

        /**
         * The only column not marked notNull, so a favorite may have no name.
         */
        @Column(type = Column.Type.TEXT)
        String COLUMN_NAME = "name";

        @Column(notNull = true, type = Column.Type.INTEGER)
        String COLUMN_BPM = "bpm";

        @Column(notNull = true, type = Column.Type.INTEGER)
        String COLUMN_DIVISION = "division";

        @Column(notNull = true, type = Column.Type.INTEGER)
        String COLUMN_SOUND_SET = "sound_set";

        @Column(notNull = true, type = Column.Type.TEXT)
        String COLUMN_BEATS = "beats";

    }

}
