package dla.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Holds a loaded native ad until it is destroyed.
 */
public final class DikUna {

    final UnifiedNativeAd ad;

    public DikUna(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public void destroy() {
        ad.destroy();
    }
}
