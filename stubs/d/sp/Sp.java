// A small replacement for the outside library d.sp (SimpleProvider), written from its callers.
package d.sp;

/**
 * Settings of the library.
 */
public final class Sp {

    /**
     * Debug mode; the app sets it from its build type.
     */
    public static boolean DEBUG = false;

    private Sp() {
    }
}
