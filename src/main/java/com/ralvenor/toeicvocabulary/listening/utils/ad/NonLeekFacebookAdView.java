/*
 * Subclass of the Facebook Audience Network AdView that adds nothing beyond passing context,
 * placement ID and size to the base constructor.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class NonLeekFacebookAdView extends AdView {
    public NonLeekFacebookAdView(Context context, String placementId, AdSize adSize) {
        super(context, placementId, adSize);
    }
}
