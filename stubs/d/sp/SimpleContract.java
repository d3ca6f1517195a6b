// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import d.sp.annotation.Table;

/**
 * Content URIs of the tables of a {@link SimpleProvider}; the authority is the one the manifest
 * gives the provider.
 */
public final class SimpleContract {

    /**
     * @return {@code content://<authority>/<table>}.
     */
    public static Uri getContentUri(Context context, Class<? extends SimpleProvider> provider, Class<?> table) {
        final String authority;
        try {
            authority = context.getPackageManager().getProviderInfo(new ComponentName(context, provider), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Provider not in the manifest: " + provider.getName(), e);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
            .appendPath(table.getAnnotation(Table.class).value()).build();
    }

    /**
     * @return {@code content://<authority>/<table>/<id>}.
     */
    public static Uri getContentItemUri(Context context, Class<? extends SimpleProvider> provider, Class<?> table, long id) {
        return ContentUris.withAppendedId(getContentUri(context, provider, table), id);
    }

    private SimpleContract() {
    }
}
