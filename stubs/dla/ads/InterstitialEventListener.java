// Replacement for the dla.ads library (provider-neutral ad interfaces), which no registry serves.
package dla.ads;

public interface InterstitialEventListener {

    void onLoaded();

    void onFailedToLoad(int errorCode);

    void onOpened();

    void onClosed();
}
