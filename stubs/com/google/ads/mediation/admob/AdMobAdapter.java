// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: the AdMob network's
// adapter class, which keys the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
