// A small replacement for the outside library d.res, written from its callers.
package d.res;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Resource and permission helpers.
 */
public final class Ru {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * @return whether the two integer resources hold the same value.
     */
    public static boolean sameInt(Context context, int intResId1, int intResId2) {
        return context.getResources().getInteger(intResId1) == context.getResources().getInteger(intResId2);
    }

    /**
     * @return whether the app holds every one of the permissions.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private Ru() {
    }
}
