// A small replacement for the outside library d.arch, written from its callers.
package d.arch;

/**
 * Settings of the library.
 */
public final class D {

    /**
     * Debug mode; the app sets it from its build type.
     */
    public static boolean DEBUG = false;

    private D() {
    }
}
