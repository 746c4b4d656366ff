// Stand-in for the ads SDK (no ad server here): the video controller of a native ad.
package com.google.android.gms.ads;

public abstract class VideoController {
    /** Whether the ad has video content. */
    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    /** Video lifecycle callbacks. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
