// Stand-in for ExoMedia 4's prepared listener.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
