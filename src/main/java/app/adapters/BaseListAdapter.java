/*
 * Base for RecyclerView adapters backed by a database Cursor, where each row's stable id is read
 * from a column named in the constructor. Subclasses hand in new data through changeCursor, which
 * looks up that column's index and redraws the whole list. Click and options-menu handlers are
 * stored here for subclasses to fetch while binding rows, and the setters return the subclass type
 * for chaining.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import d.sp.Cursors;

public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Context context;
    private Cursor cursor;
    /**
     * Index of the id column, or -1 when there is no cursor or the cursor lacks that column.
     */
    private int colRowId;
    private String colRowIdName;
    private ItemOptionsMenuHandler itemOptionsMenuHandler;
    private ItemClickHandler itemClickHandler;
    
    public BaseListAdapter(@NonNull Context context, String columnNameRowId)
    {
        this.context = context;
        this.colRowIdName = columnNameRowId;
        setHasStableIds(true);
    }
    
    protected Context getContext()
    {
        return context;
    }
    
    @Override
    public int getItemCount()
    {
        return Cursors.getCount(cursor);
    }
    
    @Override
    public long getItemId(int pos)
    {
        // Moves the shared cursor, so code that reads the cursor next must position it again
        // itself.
        cursor.moveToPosition(pos);
        return cursor.getLong(colRowId);
    }
    
    /**
     * Only replaces the reference; the previous cursor is not closed here.
     */
    protected synchronized void changeCursor(@Nullable Cursor cursor)
    {
        this.cursor = cursor;
        if(cursor != null)
            colRowId = cursor.getColumnIndex(colRowIdName);
        else
            colRowId = -1;
        notifyDataSetChanged();
    }
    
    protected Cursor getCursor()
    {
        return cursor;
    }
    
    /**
     * The type parameter is inferred at the call site, so chaining keeps the concrete adapter
     * type.
     */
    public <T extends BaseListAdapter> T setItemOptionsMenuHandler(@Nullable ItemOptionsMenuHandler itemOptionsMenuHandler)
    {
        this.itemOptionsMenuHandler = itemOptionsMenuHandler;
        return (T) this;
    }
    
    protected ItemOptionsMenuHandler getItemOptionsMenuHandler()
    {
        return itemOptionsMenuHandler;
    }
    
    public <T extends BaseListAdapter> T setItemClickHandler(ItemClickHandler itemClickHandler)
    {
        this.itemClickHandler = itemClickHandler;
        return (T) this;
    }
    
    protected ItemClickHandler getItemClickHandler()
    {
        return itemClickHandler;
    }
    
    public interface ItemOptionsMenuHandler
    {
        /**
         * Lets the menu resource vary per row, chosen by row id.
         */
        int getMenuRes(long rowId);
        
        boolean onMenuItemClick(MenuItem menuItem, long rowId, String rowName, @Nullable Uri rowUri);
    }
    
    public interface ItemClickHandler
    {
        void onClick(long rowId, String rowName, @Nullable Uri rowUri);
    }
}
