// Plain stand-in for the Google Mobile Ads SDK service, which is not rebuilt: only the members the app calls.
package com.google.android.gms.ads;

/**
 * The placeholder ads hold no video, so the callbacks are never called.
 */
public final class VideoController {

    public void setVideoLifecycleCallbacks(final VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
