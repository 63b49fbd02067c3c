/*
 * Extends AppInfo with an icon bitmap that is set after construction.
 */
package pl.weldevo.netigenads;

import android.graphics.Bitmap;

public class MoreAppItem extends AppInfo {
    private Bitmap iconBitmap;

    MoreAppItem(String packageName, String appName, String iconLink, String fullAdLink, boolean isAd) {
        super(packageName, appName, iconLink, fullAdLink, isAd);
    }

    public MoreAppItem(AppInfo appInfo) {
        // Copies the fields of an existing AppInfo but always marks the copy as not an ad,
        // whatever value appInfo held.
        super(appInfo.packageName, appInfo.appName, appInfo.iconLink, appInfo.fullAdLink, false);
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
    }
}
