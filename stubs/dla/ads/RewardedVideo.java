// Replacement for the dla.ads library (provider-neutral ad interfaces), which no registry serves.
package dla.ads;

/**
 * A rewarded video ad of any provider.
 */
public interface RewardedVideo {

    String name();

    void setEventListener(RewardedVideoEventListener listener);

    void resume();

    void pause();

    void destroy();

    void loadAd();

    boolean isLoaded();

    void show();
}
