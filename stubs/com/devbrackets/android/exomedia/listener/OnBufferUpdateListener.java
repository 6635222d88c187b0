// Stand-in for ExoMedia 4's buffering listener: percent of the media buffered.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
