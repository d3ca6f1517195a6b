/*
 * Applies a font, whose asset path is read from a string resource, to a set of views, loading it
 * through the Assets cache. TextView, including its subclasses, and NumberPicker receive the
 * typeface, while other view types and null entries are skipped.
 */
package app.kit;

import com.shawnlin.numberpicker.NumberPicker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Helpers and utils for UI.
 */
public final class UI {
    public static void setTypefaceFromStringRes(final Context context, final int stringResId, final View... views) {
        final String assetPath = context.getString(stringResId);
        // An empty resource string or a null views array returns before any font is loaded.
        if (TextUtils.isEmpty(assetPath) || views == null) {
            return;
        }

        final Typeface typeface = Assets.getTypeface(context, assetPath);
        if (typeface != null) {
            for (final View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(typeface);
                } else if (view instanceof NumberPicker) {
                    ((NumberPicker) view).setTypeface(typeface);
                }
            }
        }
    }

    private UI() {
    }
}
