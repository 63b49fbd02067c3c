package pl.weldevo.netigenads;

/**
 * One app of the ads server's list; an ad (isAd) has a full-screen image at fullAdLink.
 */
public class AppInfo {
    public final String packageName;
    public final String appName;
    public final String iconLink;
    public final String fullAdLink;
    public final boolean isAd;

    AppInfo(String packageName, String appName, String iconLink, String fullAdLink, boolean isAd) {
        this.packageName = packageName;
        this.appName = appName;
        this.iconLink = iconLink;
        this.fullAdLink = fullAdLink;
        this.isAd = isAd;
    }
}
