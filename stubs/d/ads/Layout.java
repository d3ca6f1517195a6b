// Replacement for the d.ads library, which no registry serves.
package d.ads;

/**
 * A native ad layout: the layout resource, and optionally the ad unit to load into it (null: the
 * provider's default unit).
 */
public final class Layout {

    public final int resId;

    public final AdUnitId adUnitId;

    public Layout(int resId, AdUnitId adUnitId) {
        this.resId = resId;
        this.adUnitId = adUnitId;
    }

    /**
     * An ad unit id kept as a string resource.
     */
    public static final class AdUnitId {

        public final int resId;

        public AdUnitId(int resId) {
            this.resId = resId;
        }
    }
}
