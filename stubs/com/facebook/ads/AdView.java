// Stand-in for the Audience Network banner: a plain holder of its listener, never shows an ad.
package com.facebook.ads;

public class AdView {
    private AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
