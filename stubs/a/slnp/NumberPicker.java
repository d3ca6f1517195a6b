// A small replacement for the outside library a.slnp, written from its callers.
package a.slnp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * The platform number picker that can also take a typeface.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the typeface of the value in the input field and of the numbers on the wheel.
     */
    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) ((TextView) getChildAt(i)).setTypeface(typeface);
        }
        // The wheel draws the other numbers with a paint the platform keeps private.
        try {
            Field paint = android.widget.NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            paint.setAccessible(true);
            ((Paint) paint.get(this)).setTypeface(typeface);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Then only the input field shows the typeface.
        }
        invalidate();
    }
}
