// Replacement for the d.ads library, which no registry serves.
package d.ads;

public final class AdMob {

    /**
     * Devices that get test ads and test consent answers; none here.
     */
    public static final String[] TEST_DEVICE_IDS = {};

    private AdMob() {
    }
}
