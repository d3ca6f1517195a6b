/*
 * Caches Typefaces loaded from the app's assets, keyed by asset path, so each font file is
 * normally created once and the same object is reused. The cache is an anonymous
 * AtomicReferenceFieldUpdater subclass whose get, set and compareAndSet methods work on a HashMap,
 * with the asset path taking the place of the target object. getTypeface checks the cache, loads
 * the font on a miss, then inserts it with compareAndSet against null, so an entry that is already
 * present wins over the new one.
 */
package app.kit;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class Assets {
    /**
     * Every override goes straight to the map; lazySet and weakCompareAndSet just call their
     * strong forms.
     */
    private static final AtomicReferenceFieldUpdater<String, Typeface> MAP_ASSET_PATHS_TO_TYPEFACES = new AtomicReferenceFieldUpdater<String, Typeface>() {
        private final Map<String, Typeface> mapAssetPathsToTypefaces = new HashMap<>();

        @Override
        public Typeface get(final String assetPath) {
            return mapAssetPathsToTypefaces.get(assetPath);
        }

        @Override
        public void set(final String assetPath, final Typeface typeface) {
            mapAssetPathsToTypefaces.put(assetPath, typeface);
        }

        @Override
        public void lazySet(final String assetPath, final Typeface typeface) {
            set(assetPath, typeface);
        }

        @Override
        public boolean compareAndSet(final String assetPath, final Typeface existingTypeface, final Typeface newTypeface) {
            // Compares by reference, and a missing key reads as null, so compareAndSet(path, null,
            // t) succeeds only when nothing is stored for that path.
            if (mapAssetPathsToTypefaces.get(assetPath) != existingTypeface) {
                return false;
            }

            mapAssetPathsToTypefaces.put(assetPath, newTypeface);
            return true;
        }

        @Override
        public boolean weakCompareAndSet(final String assetPath, final Typeface existingTypeface, final Typeface newTypeface) {
            return compareAndSet(assetPath, existingTypeface, newTypeface);
        }
    };

    public static Typeface getTypeface(final Context context, final String assetPath) {
        // A null or empty path returns null without touching the cache or the assets.
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }

        if (MAP_ASSET_PATHS_TO_TYPEFACES.get(assetPath) != null) {
            return MAP_ASSET_PATHS_TO_TYPEFACES.get(assetPath);
        }

        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        // If the insert fails because an entry already exists, that cached Typeface is returned
        // and the one just created is dropped.
        return !MAP_ASSET_PATHS_TO_TYPEFACES.compareAndSet(assetPath, null, typeface)
                ? MAP_ASSET_PATHS_TO_TYPEFACES.get(assetPath)
                : typeface;
    }

    private Assets() {
    }
}
