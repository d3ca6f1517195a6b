// Replacement for the dla.ads library (provider-neutral ad interfaces), which no registry serves.
package dla.ads;

/**
 * A full-screen ad of any provider: load it, then show it once it is loaded.
 */
public interface Interstitial {

    String name();

    void setEventListener(InterstitialEventListener listener);

    void load();

    boolean isLoaded();

    void show();

    void destroy();
}
