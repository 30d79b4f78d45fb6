// Stand-in for the video library's listener (ExoMedia 4 is not served here).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    boolean onError(Exception e);
}
