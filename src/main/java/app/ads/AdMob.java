/*
 * Admits AdMob only when app-wide ad support allows it, and builds ad requests that carry the
 * consent status stored in the app's ad settings.
 */
package app.ads;

import android.content.Context;

import app.kit.AppSettings;

import com.google.android.gms.ads.AdRequest;

public final class AdMob extends dla.admob.AdMob {

  /**
   * Constructor
   */
  private AdMob() {
    // Empty
  }

  public static final boolean isSupported(Context context) {
    return Ads.isSupported(context) ? AdMob.isSupported() : false;
  }

  public static AdRequest newAdRequest(Context context) {
    return dla.admob.AdMob.newAdRequest(context, AppSettings.Ads.getAdMobConsentStatus(context));
  }

}
