package com.ralvenor.toeicvocabulary.listening.utils.ad;

import com.facebook.ads.AdListener;

public class FanAdView extends NonLeekFacebookAdView {

    private AdListener adListener;

    /**
     * Keeps its own reference to the listener, then passes it on to AdView as usual.
     */
    @Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
        super.setAdListener(adListener);
    }

}
