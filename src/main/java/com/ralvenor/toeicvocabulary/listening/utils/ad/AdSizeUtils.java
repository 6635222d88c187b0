/*
 * Chooses the Facebook Audience Network banner height: the 90-height size when
 * DeviceUtils.isTablet reports a tablet, otherwise the 50-height size.
 */
package com.ralvenor.toeicvocabulary.listening.utils.ad;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.ralvenor.toeicvocabulary.listening.helper.DeviceUtils;

public class AdSizeUtils {
    public static AdSize getAdSize(Context context) {
        if (DeviceUtils.isTablet(context))
            return AdSize.BANNER_HEIGHT_90;
        return AdSize.BANNER_HEIGHT_50;
    }
}
