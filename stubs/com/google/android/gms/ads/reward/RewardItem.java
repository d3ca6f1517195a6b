// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video; the app reads nothing from it.
 */
public interface RewardItem {
}
