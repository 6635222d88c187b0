/*
 * Banner view built on NonLeekFacebookAdView that keeps the listener passed to setAdListener in
 * its own field as well as registering it with the base view.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

import android.content.Context;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;

public class FanAdView extends NonLeekFacebookAdView {

    private AdListener adListener;

    public FanAdView(Context context, String placementId, AdSize adSize) {
        super(context, placementId, adSize);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
        super.setAdListener(adListener);
    }

}
