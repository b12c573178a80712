/*
 * Stand-in for the JAI codec class of the same name (not served by any registry reachable here),
 * written for this project: only the members its code calls. See README, "Stand-ins".
 */
package com.sun.media.jai.codec;

/**
 * Settings of a JPEG encoding. The quality reaches the javax.imageio writer; the subsampling
 * factors and the restart interval are kept, as the javax.imageio JPEG writer picks its own.
 */
public class JPEGEncodeParam {
    float quality = 0.75f;
    int[] horizontalSubsampling = {1, 2, 2};
    int[] verticalSubsampling = {1, 2, 2};
    int restartInterval = 0;

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setHorizontalSubsampling(int component, int factor) {
        horizontalSubsampling[component] = factor;
    }

    public void setVerticalSubsampling(int component, int factor) {
        verticalSubsampling[component] = factor;
    }

    public void setRestartInterval(int restartInterval) {
        this.restartInterval = restartInterval;
    }
}
