// Stand-in for the Audience Network banner: a plain holder of its listener, never shows an ad.
package com.facebook.ads;

import android.content.Context;

public class AdView {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
