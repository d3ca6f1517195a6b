// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp.database;

/**
 * Base of every table: each gets this integer primary key.
 */
public interface BaseTable {

    String _ID = "_id";
}
