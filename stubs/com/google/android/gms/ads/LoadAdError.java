// Stand-in for the Google Mobile Ads load error: an AdError reported to load callbacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
