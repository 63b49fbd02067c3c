/*
 * Stand-in for AdMob's AdSize (Google Play services is not served here): only SMART_BANNER, whose
 * height is 32, 50 or 90 dp by the screen's height, as a smart banner's is.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return (int) (bannerDp * metrics.density + 0.5f);
    }
}
