/*
 * Drives the Piano screen's drawer, hardware keys and the pager over the keyboard under
 * Robolectric. Each test starts a fresh process through AppRun and reaches Piano from the splash
 * screen. Drawer rows are clicked by position: row 0 rates the app, row 1 opens the more-apps
 * page, row 2 opens the rating page, row 4 opens the about popup, and row 5 closes the drawer.
 * Store visits are checked through the data of the next started activity.
 */
package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pl.weldevo.netigenads.WeldevoAdsEngine;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private ActivityController<Piano> controller;
    private Piano piano;
    private DrawerLayout drawer;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        // Resets the singletons and static settings first, so no state from an earlier test leaks
        // in.
        AppRun.newProcess();
        controller = AppRun.startPiano();
        piano = controller.get();
        drawer = (DrawerLayout) piano.findViewById(R.id.drawer_layout);
        menu = (ListView) piano.findViewById(R.id.left_drawer);
    }

    /** The drawer's slide, frame by frame: Robolectric draws no frames, which would run it. */
    private void slide() {
        // Forty steps of 16 ms, about 640 ms of looper time, give the drawer's scroller time to
        // finish.
        for (int i = 0; i < 40; i++) {
            AppRun.idle(16);
            drawer.computeScroll();
        }
    }

    private void key(int keyCode) {
        // A press is a down followed by an up; the slide after it lets any drawer change settle
        // before the checks.
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        slide();
    }

    private void menuItem(int position) {
        // The id passed is the position itself, so a listener that reads either one sees the same
        // row.
        menu.performItemClick(menu.getChildAt(position), position, position);
        slide();
    }

    /** The page that the pager over the keyboard shows, or null when it is closed. */
    private View page() {
        ViewGroup placeholder = (ViewGroup) piano.findViewById(R.id.fragments_placeholder);
        if (placeholder.getChildCount() == 0) {
            return null;
        }
        ViewPager pager = (ViewPager) placeholder.getChildAt(0);
        // Pages lie side by side, so the page on screen is the child whose left edge equals the
        // pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    private String nextStoreLink() {
        // Each call consumes the next started activity, so successive calls match starts in order.
        return shadowOf(piano).getNextStartedActivity().getDataString();
    }

    @Test
    public void theSettingsButtonAndTheMenuKeyOpenAndCloseTheDrawer() {
        AppRun.press(piano.findViewById(R.id.piano_settings));
        slide();
        assertTrue(drawer.isDrawerOpen(menu));
        // The Menu key toggles the drawer both ways.
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(drawer.isDrawerOpen(menu));
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer.isDrawerOpen(menu));
        menuItem(5);
        assertFalse(drawer.isDrawerOpen(menu));
    }

    @Test
    public void rateUsAndTheDrumsLogoOpenStorePages() {
        menuItem(0);
        assertEquals("market://details?id=com.peltetia.realpiano", nextStoreLink());
        piano.findViewById(R.id.drumsAdsLogo).performClick();
        assertEquals("market://details?id=com.awan.realdrum", nextStoreLink());
    }

    @Test
    public void aboutShowsAPopupThatOkCloses() {
        menuItem(4);
        PopupWindow popup = shadowOf(piano.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.buttonOK).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void moreAppsShowsTheAdsServersAppsWithTheirIconsAndOpensTheirStorePages() throws Exception {
        // The more-apps list arrives asynchronously from the ads server that AppRun starts;
        // waiting for all three entries makes sure the page gets every row.
        AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return WeldevoAdsEngine.getInstance().getMoreAppsList().size() == 3;
            }
        });
        menuItem(1);
        ViewGroup list = (ViewGroup) page().findViewById(R.id.more_apps_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.more_app_name)).getText().toString());
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.more_app_icon)).getDrawable() != null);
        }
        // Sorted because the rows follow the engine's map order, which the test does not fix.
        Collections.sort(names);
        assertEquals("[Drum Kit, Guitar, Xylophone]", names.toString());
        list.getChildAt(0).performClick();
        // Which app comes first is not fixed, so only the link's prefix is checked.
        assertTrue(nextStoreLink().startsWith("market://details?id=com.example."));
    }

    @Test
    public void ratingOpensThePagerAtTheRatingPageAndBackClosesIt() {
        menuItem(2);
        assertTrue(page().findViewById(R.id.button_yes) != null);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(page());
        // Back closes the pager and leaves the activity running.
        assertFalse(piano.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingThenLeaves() {
        AppRun.press(piano.findViewById(R.id.piano_settings));
        slide();
        // Back works in stages: first it closes the drawer, then it opens the rating page, then it
        // finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(drawer.isDrawerOpen(menu));
        assertNull(page());
        key(KeyEvent.KEYCODE_BACK);
        page().findViewById(R.id.button_yes).performClick();
        assertEquals("market://details?id=com.peltetia.realpiano", nextStoreLink());
        assertFalse(piano.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(piano.isFinishing());
    }

    @Test
    public void noOnTheRatingPageLeaves() {
        key(KeyEvent.KEYCODE_BACK);
        page().findViewById(R.id.button_no).performClick();
        // No on the rating page finishes the activity at once.
        assertTrue(piano.isFinishing());
    }

    @Test
    public void aPagerThatCannotOpenIsReportedToAnalytics() throws Exception {
        // Stops the activity past saveInstanceState, where a fragment commit throws, and then
        // forces Piano's canCommitFragments to true so that Back still tries to open the pager;
        // the failure is expected to be logged exactly once under the Analytics tag.
        controller.pause().stop().saveInstanceState(new Bundle());
        Field canCommit = Piano.class.getDeclaredField("canCommitFragments");
        canCommit.setAccessible(true);
        canCommit.set(piano, true);
        key(KeyEvent.KEYCODE_BACK);
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        assertEquals(1, hits.size());
        assertTrue(hits.get(0).msg.contains("label=openViewPager(): "));
    }
}
