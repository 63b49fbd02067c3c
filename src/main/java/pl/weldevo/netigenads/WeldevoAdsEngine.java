/*
 * Keeps one process-wide engine that downloads a list of app entries and splits it into
 * full-screen ads and more-apps entries. It loads their images through Picasso, with a disk cache
 * in BitmapFileManager. Callers call initialize first, then requestAd and/or requestMoreApps;
 * these start the list download, and xmlLoaded then loads whatever was requested. A random ad
 * bitmap is kept in adBitmap for showAdDialog and adClick, while icons end up in a package-keyed
 * map read through getMoreAppsList. Flags and a counter shared with the callbacks stop the same
 * load from starting twice.
 */
package pl.weldevo.netigenads;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WeldevoAdsEngine {

    /**
     * Set once by initialize and cleared only by destroy; getInstance returns null until
     * initialize runs.
     */
    private static WeldevoAdsEngine instance;
    private final Context context;
    private final String appPackageName;
    private List<AppInfo> adsInfoList = new ArrayList<AppInfo>();
    private List<AppInfo> moreAppsInfoList = new ArrayList<AppInfo>();
    private Map<String,MoreAppItem> stringMoreAppItemMap = new Hashtable<String, MoreAppItem>();
    /**
     * Set when the list download starts, and within this class only xmlLoadError clears it. After
     * a successful load, later requests reuse the stored lists instead of downloading again.
     */
    private boolean isXmlLoadingActive;
    private boolean isAdLoadingActive;
    /**
     * Record which content was requested, so xmlLoaded, which runs later, knows what to load.
     */
    private boolean loadAd;
    private boolean loadMoreApps;
    private int screenWidth;
    private int screenHeight;
    private RequestCreator requestCreator;
    private boolean isAdReady;
    private Target bitmapLoaderListener;
    private final List<Target> moreAppTargets = new ArrayList<Target>();
    private AppInfo currentAppInfo;
    private Bitmap adBitmap;
    private int moreAppIconSizeInPixels = 200;
    private int moreAppsLoadingActiveCounter;
    private AdsFragment adsFragment;
    private BitmapFileManager bitmapFileManager;

    private WeldevoAdsEngine(Context context) {
        this.context = context;
        appPackageName = context.getPackageName();
        bitmapFileManager = new BitmapFileManager(context);
    }

    /**
     * Later calls return the existing engine and ignore their context.
     */
    public static WeldevoAdsEngine initialize(Context context) {
        if (instance == null) {
            instance = new WeldevoAdsEngine(context);
        }
        return instance;
    }

    public static WeldevoAdsEngine getInstance() {
        return instance;
    }

    /**
     * Shows nothing and returns false until an ad bitmap exists with a positive width.
     * commitAllowingStateLoss lets the replace go through after the activity state was saved,
     * where commit would throw.
     */
    public boolean showAdDialog(FragmentManager fragmentManager,int containerViewId) {
        boolean shown = false;
        if(adBitmap!=null && adBitmap.getWidth()>0) {
            adsFragment = new AdsFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(containerViewId, adsFragment).commitAllowingStateLoss();
            adsFragment.sendAdImageBitmap(adBitmap);
            shown = true;
        }
        return shown;
    }

    public void adClose() {
    }

    public void adClick() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an activity.
            // Any exception here ends in the toast, including no app handling the market URI or
            // currentAppInfo still being null.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + currentAppInfo.packageName));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, "browser not found", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void destroy() {
        destroyAd();
        instance = null;
    }

    /**
     * Recycling frees the bitmap's pixels, so nothing may draw the old bitmap afterwards. Clearing
     * the request and the target lets go of a running load.
     */
    private void destroyAd() {
        bitmapLoaderListener = null;
        requestCreator = null;
        if(adBitmap!=null) {
            adBitmap.recycle();
            adBitmap = null;
        }
    }

    private void loadXmlData() {
        isXmlLoadingActive = true;
        DownloadXmlTask downloadXmlTask = new DownloadXmlTask();
        downloadXmlTask.execute("http://api.apps.example/v2/games/"+appPackageName);
    }

    /**
     * Expects a non-null list; its entries are appended to the existing lists, not put in their
     * place. Each load starts only if it was requested, is not already running and has entries to
     * use.
     */
    void xmlLoaded(List<AppInfo> result) {
        if(result.size()>0) {
            for (AppInfo appInfo : result) {
                if(appInfo.isAd) {
                    adsInfoList.add(appInfo);
                } else {
                    moreAppsInfoList.add(appInfo);
                }
            }
        }
        if(loadAd && !isAdLoadingActive && adsInfoList.size()>0) {
            loadAd(adsInfoList);
        }
        if(loadMoreApps && moreAppsLoadingActiveCounter==0 && moreAppsInfoList.size()>0) {
            loadMoreApps(moreAppsInfoList);
        }
    }

    /**
     * Packages already in the map are skipped, and an icon saved on disk is used before any
     * download.
     */
    private void loadMoreApps(List<AppInfo> moreAppsList) {
        for(final AppInfo appInfo : moreAppsList) {
            if(stringMoreAppItemMap.get(appInfo.packageName)==null) {
                Bitmap bitmap = bitmapFileManager.tryLoadIconBitmap(appInfo.packageName);
                if(bitmap!=null) {
                    addMoreAppItem(bitmap,appInfo,appInfo.packageName);
                } else {
                    loadMoreApp(appInfo);
                }
            }
        }
    }

    private void loadMoreApp(final AppInfo appInfo) {
        // Counts icon downloads in flight; loadMoreApps is only restarted when it returns to zero.
        // Each download decrements it once, when it ends; onPrepareLoad only marks a start.
        moreAppsLoadingActiveCounter++;
        String fullPathUrl = "http://apps.example" + appInfo.iconLink;
        Picasso picasso = Picasso.with(context);
        final RequestCreator requestCreator = picasso.load(fullPathUrl).resize(moreAppIconSizeInPixels,moreAppIconSizeInPixels);

        // Each icon has its own Target, held in moreAppTargets until it fires or the download
        // fails, because Picasso keeps targets weakly; a local one alone could be collected.
        final Target bitmapLoaderListener = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                moreAppTargets.remove(this);
                moreAppsLoadingActiveCounter--;
                addMoreAppItem(bitmap,appInfo,appInfo.packageName);
                bitmapFileManager.saveIconBitmap(bitmap,appInfo.packageName);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                moreAppTargets.remove(this);
                moreAppsLoadingActiveCounter--;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        moreAppTargets.add(bitmapLoaderListener);
        // fetch only warms Picasso's cache; the bitmap is delivered afterwards by into() on this
        // icon's own Target.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                requestCreator.into(bitmapLoaderListener);
            }

            @Override
            public void onError() {
                moreAppTargets.remove(bitmapLoaderListener);
                moreAppsLoadingActiveCounter--;
            }
        };
        requestCreator.fetch(callback);
    }

    /**
     * A later item for the same package replaces the earlier one.
     */
    private void addMoreAppItem(Bitmap bitmap, AppInfo appInfo, String packageName) {
        MoreAppItem moreAppItem = new MoreAppItem(appInfo);
        moreAppItem.setIconBitmap(bitmap);
        stringMoreAppItemMap.put(packageName, moreAppItem);
    }

    private void loadAd(List<AppInfo> result) {

        // Callers pass only non-empty lists, so nextInt gets a positive bound and the index falls
        // in 0..size-1.
        Random random = new Random();
        int randomAdIndex = random.nextInt(result.size());
        currentAppInfo = result.get(randomAdIndex);

        // A cached ad bitmap makes the ad ready at once, with no network request.
        adBitmap = bitmapFileManager.tryLoadAdBitmap(currentAppInfo.packageName);
        if(adBitmap != null) {
            isAdReady = true;
        } else {
            isAdLoadingActive = true;
            String fullPathUrl = "http://apps.example" + currentAppInfo.fullAdLink;
            Picasso picasso = Picasso.with(context);
            // Fits the ad inside 90% of the screen while keeping the source ratio, using the size
            // stored by requestAd. On a 1080x1920 screen the ratio is 0.5625. If that is below the
            // source ratio, the width is 972 and the height is 972 divided by that ratio;
            // otherwise the height is 1728 and the width is 1728 times it.
            float screenRatio = (float) screenWidth / screenHeight;
            float adAspectRatio = Const.sourceRatio;
            int bitmapWidth;
            int bitmapHeight;
            if(screenRatio < adAspectRatio) {
                bitmapWidth = (int) (screenWidth * 0.9f);
                bitmapHeight = (int) (bitmapWidth/adAspectRatio);
            } else {
                bitmapHeight = (int) (screenHeight * 0.9f);
                bitmapWidth = (int) (bitmapHeight*adAspectRatio);
            }
            requestCreator = picasso.load(fullPathUrl).resize(bitmapWidth, bitmapHeight);
            // Held in a field because Picasso keeps targets weakly. A successful load saves the
            // bitmap to disk and makes it the ad shown next.
            bitmapLoaderListener = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    isAdLoadingActive = false;
                    bitmapFileManager.saveAdBitmap(bitmap,currentAppInfo.packageName);
                    isAdReady = true;
                    adBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    isAdLoadingActive = false;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    isAdLoadingActive = false;
                }
            };
            // fetch only fills Picasso's cache; onSuccess then hands the bitmap to the target
            // through into.
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    isAdLoadingActive = false;
                    requestCreator.into(bitmapLoaderListener);
                }

                @Override
                public void onError() {
                    isAdLoadingActive = false;
                }
            };
            requestCreator.fetch(callback);
        }
    }

    /**
     * Reads the display's size in pixels and passes it on.
     */
    public void requestAd(Display display) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        requestAd(displaymetrics.widthPixels,displaymetrics.heightPixels);
    }

    /**
     * Once an ad bitmap exists, this only sets the flag. If the list was never requested, it is
     * downloaded and xmlLoaded then loads the ad. Otherwise an ad is loaded from the stored list
     * when none is loading or ready and the list is not empty.
     */
    public void requestAd(int screenWidth, int screenHeight) {
        loadAd = true;
        if(adBitmap==null) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            if (!isXmlLoadingActive) {
                loadXmlData();
            } else {
                if (!isAdLoadingActive && !isAdReady && adsInfoList.size() > 0) {
                    loadAd(adsInfoList);
                }
            }
        }
    }

    /**
     * The icon size is capped at Const.MAX_ICON_SIZE and applies only to icons fetched after this
     * call; icons already in the map keep their size.
     */
    public void requestMoreApps(int sizeInPixels) {
        loadMoreApps = true;
        moreAppIconSizeInPixels = Math.min(sizeInPixels,Const.MAX_ICON_SIZE);
        if (!isXmlLoadingActive) {
            loadXmlData();
        } else {
            if(moreAppsLoadingActiveCounter==0 && moreAppsInfoList.size()>0) {
                loadMoreApps(moreAppsInfoList);
            }
        }
    }

    public boolean isAdReady() {
        return isAdReady;
    }

    public void xmlLoadError() {
        isXmlLoadingActive = false;
    }

    /**
     * Returns the engine's own map, so callers also see icons added later; Hashtable synchronizes
     * each single call.
     */
    public Map<String, MoreAppItem> getMoreAppsList() {
        return stringMoreAppItemMap;
    }
}
