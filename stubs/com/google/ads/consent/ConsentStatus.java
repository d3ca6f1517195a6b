// Plain stand-in for the ad consent service of the Google Mobile Ads SDK, which is not rebuilt: only the
// members the app calls.
package com.google.ads.consent;

public enum ConsentStatus {

    UNKNOWN,

    NON_PERSONALIZED,

    PERSONALIZED
}
