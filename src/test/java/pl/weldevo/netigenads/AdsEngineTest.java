/*
 * Tests WeldevoAdsEngine against the HTTP server that the JVM property http.proxyPort points at.
 * setUp saves that port and builds a bare Activity whose content is a FrameLayout with a generated
 * id, which serves as the ad container. It then initializes the engine, and tearDown restores the
 * port after any test that redirected it. waitFor, moreApps and adReady are conditions polled
 * through AppRun.idleUntil. The tests cover showing, tapping and closing the full-screen ad, a
 * retry after a failed list download, the loading counter when Picasso has no memory cache, and
 * the use of already-saved bitmaps.
 */
package pl.weldevo.netigenads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltetia.realpiano.AppRun;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdsEngineTest {
    private Activity activity;
    private FrameLayout container;
    private WeldevoAdsEngine engine;
    private String serverPort;

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        serverPort = System.getProperty("http.proxyPort");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // showAdDialog takes the container's id, so the container needs one.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        engine = WeldevoAdsEngine.initialize(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", serverPort);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        AppRun.idleUntil(condition);
    }

    /**
     * True only when the list holds exactly count apps.
     */
    private Callable<Boolean> moreApps(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return engine.getMoreAppsList().size() == count;
            }
        };
    }

    private final Callable<Boolean> adReady = new Callable<Boolean>() {
        public Boolean call() {
            return engine.isAdReady();
        }
    };

    /** Shows the ad in the container; returns its image view. */
    private ImageView showAd() throws Exception {
        // The ad must be ready before showAdDialog, which returns true when it placed the ad in
        // the container.
        waitFor(adReady);
        assertTrue(engine.showAdDialog(activity.getFragmentManager(), container.getId()));
        AppRun.idle(10);
        return (ImageView) container.findViewById(R.id.adImageView);
    }

    @Test
    public void theFullScreenAdShowsItsImageATapOpensItsStorePageAndCloseRemovesIt() throws Exception {
        engine.requestAd(activity.getWindowManager().getDefaultDisplay());
        // Icons asked for while the ad is still downloading don't take its delivery.
        engine.requestMoreApps(64);
        ImageView ad = showAd();
        Bitmap bitmap = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        // The shown image has a 4:3 aspect ratio, within 0.02.
        assertEquals(4.0 / 3, (double) bitmap.getWidth() / bitmap.getHeight(), 0.02);
        ad.performClick();
        AppRun.idle(10);
        // A tap starts a market: Intent for the ad's package and removes the ad from the
        // container.
        assertEquals("market://details?id=com.example.violin",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(0, container.getChildCount());

        // The ad can be shown again after the tap removed it; this time the close image removes
        // it.
        showAd();
        container.findViewById(R.id.closeAdImageView).performClick();
        AppRun.idle(10);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aListThatFailsToDownloadIsAskedForAgainByTheNextRequest() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the list download through that proxy port fails.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        engine.requestMoreApps(64);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The loading flag is read by reflection through AppRun.get; the retry waits until
                // the failed attempt has ended.
                return !(Boolean) AppRun.get(engine, "isXmlLoadingActive");
            }
        });
        // With the port restored, the second request must bring all three apps, each icon scaled
        // to the requested 64.
        System.setProperty("http.proxyPort", serverPort);
        engine.requestMoreApps(64);
        waitFor(moreApps(3));
        for (MoreAppItem app : engine.getMoreAppsList().values()) {
            assertEquals(64, app.getIconBitmap().getWidth());
        }
    }

    @Test
    public void iconsThatMissPicassosMemoryCacheLeaveNoDownloadCountedAsRunning() throws Exception {
        // A Picasso built with Cache.NONE makes every icon miss the memory cache; the finally
        // block clears the singleton again, so later tests do not get this instance.
        AppRun.setStatic(Picasso.class, "singleton", new Picasso.Builder(activity).memoryCache(Cache.NONE).build());
        try {
            engine.requestMoreApps(64);
            waitFor(moreApps(3));
            // After all three icons arrive, no download is left counted as active.
            assertEquals(0, AppRun.get(engine, "moreAppsLoadingActiveCounter"));
        } finally {
            AppRun.setStatic(Picasso.class, "singleton", null);
        }
    }

    @Test
    public void iconsAndAdsAlreadySavedAreUsedWithNoDownload() throws Exception {
        // A 7-pixel bitmap, unlike the 64-pixel downloads, shows by its width whether a saved file
        // was used.
        Bitmap saved = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        BitmapFileManager files = new BitmapFileManager(activity);
        files.saveIconBitmap(saved, "com.example.drum");
        files.saveAdBitmap(saved, "com.example.violin");
        engine.requestMoreApps(64);
        engine.requestAd(400, 300);
        waitFor(moreApps(3));
        // The drum icon comes from the saved 7-pixel file, while guitar, which has none, is
        // downloaded at 64.
        assertEquals(7, engine.getMoreAppsList().get("com.example.drum").getIconBitmap().getWidth());
        assertEquals(64, engine.getMoreAppsList().get("com.example.guitar").getIconBitmap().getWidth());
        assertEquals(7, ((BitmapDrawable) showAd().getDrawable()).getBitmap().getWidth());
    }
}
