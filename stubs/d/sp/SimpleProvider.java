// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import d.sp.annotation.Column;
import d.sp.annotation.Table;
import d.sp.database.BaseTable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content provider over one SQLite file. Its tables are the nested interfaces annotated with
 * {@link Table}, their columns the String fields annotated with {@link Column}, each table with
 * the {@link BaseTable#_ID} primary key. URIs: {@code content://<authority>/<table>} (insert,
 * query) and {@code content://<authority>/<table>/<id>} (query, update, delete of that row).
 */
public abstract class SimpleProvider extends ContentProvider {

    private final Map<String, Class<?>> tables = new HashMap<>();

    private SQLiteOpenHelper helper;

    /**
     * @return the name of the database file.
     */
    protected abstract String getDatabaseFileName();

    @Override
    public boolean onCreate() {
        for (Class<?> c : getClass().getDeclaredClasses()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) tables.put(table.value(), c);
        }
        helper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Map.Entry<String, Class<?>> table : tables.entrySet()) {
                    db.execSQL(createTable(table.getKey(), table.getValue()));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String createTable(String name, Class<?> table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name)
            .append(" (").append(BaseTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : table.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) continue;
            try {
                sql.append(", ").append(field.get(null)).append(' ').append(column.type().name());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (column.notNull()) sql.append(" NOT NULL");
        }
        return sql.append(')').toString();
    }

    /**
     * @return the table that the URI's first path segment names.
     */
    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || path.size() > 2 || !tables.containsKey(path.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(0);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 2;
    }

    /**
     * An item URI limits the selection to its row.
     */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) return selection;
        return TextUtils.isEmpty(selection) ? BaseTable._ID + "=?" : BaseTable._ID + "=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (TextUtils.isEmpty(sortOrder)) sortOrder = tables.get(table).getAnnotation(Table.class).defaultSortOrder();
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection),
            whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (isItem(uri)) throw new IllegalArgumentException("Insert needs a table URI: " + uri);
        Uri row = ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table, null, values));
        notifyChange(uri);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
            whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
            whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
