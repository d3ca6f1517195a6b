/*
 * Reports which banner style the integer resources select, and reports ad support, which is always
 * true here, so AdMob support rests only on the base AdMob check.
 */
package app.ads;

import android.content.Context;

import app.R;

import d.res.Ru;

public class Ads {

  public static boolean isUsingNormalBanner(Context context) {
    return Ru.sameInt(context, R.integer.ads__banner__default, R.integer.ads__banner__normal);
  }

  public static boolean isUsingNativeBanner(Context context) {
    return Ru.sameInt(context, R.integer.ads__banner__default, R.integer.ads__banner__native);
  }

  /**
   * Constructor
   */
  protected Ads() {
    // Empty
  }

  public static final boolean isSupported(Context context) {
    return true;
  }

}
