// Stand-in for ExoMedia 4's completion listener.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
