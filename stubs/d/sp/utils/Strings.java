// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp.utils;

/**
 * String helpers.
 */
public final class Strings {

    /**
     * @return the text as a string, trimmed if asked; null stays null.
     */
    public static String toString(CharSequence text, boolean trim) {
        if (text == null) return null;
        return trim ? text.toString().trim() : text.toString();
    }

    private Strings() {
    }
}
