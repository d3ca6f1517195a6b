// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a native ad layout; the app fills the views inside it.
 */
public final class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(final Context context) {
        super(context);
    }

    public UnifiedNativeAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
