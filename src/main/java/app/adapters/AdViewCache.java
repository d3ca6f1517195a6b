package app.adapters;

import android.util.LongSparseArray;

import dla.ads.AdView;

/**
 * The ad views of a list, by position, so that a rebound row shows the same ad.
 */
public final class AdViewCache extends LongSparseArray<AdView> {
}
