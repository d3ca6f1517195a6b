// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;

    private final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(final Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(final Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
