package com.ralvenor.toeicvocabulary.listening.utils.ad;

import com.facebook.ads.AdView;

/**
 * Plain AdView subclass with no added behavior; FanAdView builds on it.
 */
public class NonLeekFacebookAdView extends AdView {
}
