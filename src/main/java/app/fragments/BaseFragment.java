/*
 * Base for the app's fragments: interstitials are routed through AdActivity, and dialog builders
 * use the app's alert dialog theme.
 */
package app.fragments;

import app.R;
import app.activities.AdActivity;

import d.fad7.Fad7;

public abstract class BaseFragment extends Fad7 {

  protected boolean showInterstitialAd(Runnable closeRunnable) {
    return AdActivity.showInterstitialAdFromFragment(this, closeRunnable);
  }

  @Override
  protected int getThemeForDialogBuilder() {
    return R.style.AlertDialogTheme;
  }
}
