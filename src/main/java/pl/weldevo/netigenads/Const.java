/*
 * Holds shared constants for the ad code: server endpoints, file-name prefixes, source ad
 * dimensions and a logging tag.
 */
package pl.weldevo.netigenads;

class Const {
    public static final String API_LINK = "http://api.games.example/v2/games/";
    public static final String SOURCES_LINK = "http://games.example";
    public static final String ICONS_PATH = "icon.";
    public static final String ADS_PATH = "ad.";
    /**
     * Equals sourceAdWidth divided by sourceAdHeight, 2048 / 1536.
     */
    public static final float sourceRatio = 1.3333334f;
    public static final int sourceAdHeight = 1536;
    public static final int sourceAdWidth = 2048;
    public static final int MAX_ICON_SIZE = 300;
    public static final String TAG = "WeldevoAds";
}
