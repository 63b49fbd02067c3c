package pl.weldevo.netigenads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one gate to AdMob's banner and full-screen ad; it acts on the activity last passed to
 * getInstance.
 */
public class AdmobManager {

    private static AdmobManager instance;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private boolean isFullScreenLoading;
    private AdView adView;
    private Intent pendingIntent;
    private boolean pendingFinishActivity;

    private AdmobManager() {
    }

    public static AdmobManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobManager();
        }
        instance.activity = (Activity) context;
        return instance;
    }

    /**
     * Starts loading a full-screen ad, and the more-apps list of the in-house ads.
     */
    public void splashScreenOnCreate(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isFullScreenLoading = false;
                if (pendingIntent != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isFullScreenLoading = false;
                startPendingIntent();
            }

            @Override
            public void onAdClosed() {
                startPendingIntent();
            }
        });
        isFullScreenLoading = true;
        interstitialAd.loadAd(new AdRequest.Builder().build());
        WeldevoAdsEngine.initialize(activity.getApplicationContext()).requestMoreApps(Const.MAX_ICON_SIZE);
    }

    /**
     * Shows a loaded full-screen ad and starts the intent when it closes; waits for one still
     * loading when waitForAd is set; otherwise starts the intent at once.
     */
    public void waitOrShowFullScreen(Intent intent, boolean waitForAd, boolean finishActivity) {
        pendingIntent = intent;
        pendingFinishActivity = finishActivity;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (!(isFullScreenLoading && waitForAd)) {
            startPendingIntent();
        }
    }

    private void startPendingIntent() {
        if (pendingIntent != null) {
            activity.startActivity(pendingIntent);
            if (pendingFinishActivity) {
                activity.finish();
            }
            pendingIntent = null;
        }
    }

    /**
     * Puts the banner into the layout, taking it from the one it was in before, and resumes it.
     */
    public void onBannerAdResume(RelativeLayout layout) {
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.loadAd(new AdRequest.Builder().build());
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        layout.addView(adView);
        adView.resume();
    }

    public void onBannerAdPause() {
        if (adView != null) {
            adView.pause();
        }
    }
}
