// Stand-in for the video library's scale types (ExoMedia 4 is not served here).
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    /**
     * ExoMedia has more scale types; this stub has only one.
     */
    FIT_CENTER
}
