// Replacement for the dla.ads library (provider-neutral ad interfaces), which no registry serves.
package dla.ads;

public interface RewardedVideoEventListener {

    void onLoaded();

    void onFailedToLoad(int errorCode);

    void onOpened();

    void onStarted();

    void onCompleted();

    /**
     * The reward is the provider's own reward object, passed on unchanged.
     */
    void onRewarded(Object reward);

    void onClosed();
}
