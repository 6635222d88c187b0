// Stand-in for the ad size helper used by SelfAdHelper: the 50 dp banner height.
package lib.ads.size;

import android.content.Context;

public class AdSizes {
    public static final AdSizes banner = new AdSizes(50);

    private final int height;

    private AdSizes(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
