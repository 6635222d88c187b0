/*
 * Holds two ad unit IDs as public, non-final statics; FullScreenAdUtils loads its interstitials
 * with the secondary one.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

public class AdUnitIds {
    public static String primaryAdUnitId = "ca-app-pub-0000000000000000/1111111111";
    public static String secondaryAdUnitId = "ca-app-pub-0000000000000000/2222222222";
}
