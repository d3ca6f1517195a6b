// A small replacement for the outside library d.arch, written from its callers.
package d.arch;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

/**
 * A view model that holds a content query as {@link LiveData}.
 */
public class AcuVm extends AndroidViewModel {

    public final CursorLiveData cursor;

    public AcuVm(Application application) {
        super(application);
        cursor = new CursorLiveData(application);
    }

    @Override
    protected void onCleared() {
        cursor.release();
        super.onCleared();
    }

    /**
     * Delivers a fresh cursor after {@link #setParams} and again whenever the content at the URI
     * (or below it) changes. Queries run on the main thread; each new cursor closes the one before.
     */
    public static final class CursorLiveData extends LiveData<Cursor> {

        private final Context context;

        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                query();
            }
        };

        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;

        CursorLiveData(Context context) {
            this.context = context;
        }

        /**
         * Sets the query and runs it; call on the main thread.
         */
        public void setParams(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (this.uri != null) context.getContentResolver().unregisterContentObserver(observer);
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            context.getContentResolver().registerContentObserver(uri, true, observer);
            query();
        }

        private void query() {
            Cursor old = getValue();
            setValue(context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder));
            if (old != null) old.close();
        }

        void release() {
            context.getContentResolver().unregisterContentObserver(observer);
            Cursor old = getValue();
            if (old != null) old.close();
        }
    }
}
