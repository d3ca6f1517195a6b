// Replacement for the dla.ads library (provider-neutral ad interfaces), which no registry serves.
package dla.ads;

import android.view.View;

/**
 * A banner or native ad of any provider, as the app shows it in a view container.
 */
public interface AdView {

    String name();

    void setEventListener(AdViewEventListener listener);

    void resume();

    void pause();

    void destroy();

    void loadAd();

    View getView();

    boolean isLoaded();

    void fillAdContent();

    int getWidth();
}
