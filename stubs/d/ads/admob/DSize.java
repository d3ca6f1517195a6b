// Replacement for the d.ads library, which no registry serves.
package d.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

/**
 * Banner sizes, kept in arguments as Serializable values.
 */
public enum DSize {

    BANNER,

    LARGE_BANNER,

    MEDIUM_RECTANGLE;

    public static DSize getDefault() {
        return BANNER;
    }

    public AdSize adSize(Context context) {
        switch (this) {
            case LARGE_BANNER:
                return AdSize.LARGE_BANNER;
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case BANNER:
            default:
                return AdSize.BANNER;
        }
    }
}
