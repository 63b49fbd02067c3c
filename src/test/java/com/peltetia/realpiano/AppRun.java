package com.peltetia.realpiano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peltetia.realpiano.options.Options;
import com.peltetia.realpiano.tracks.LoadTrack;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adsserver.AdsServer;
import pl.weldevo.netigenads.AdmobManager;
import pl.weldevo.netigenads.WeldevoAdsEngine;

/**
 * Runs the app from its start under Robolectric: one process per test, with the stand-in ads
 * server behind the JVM's proxy setting.
 */
public final class AppRun {
    private static AdsServer server;

    private AppRun() {
    }

    /** A new process: the singletons and the settings held in static fields start again. */
    public static void newProcess() throws Exception {
        if (server == null) {
            server = AdsServer.start();
        }
        setStatic(SoundsManager.class, "instance", null);
        setStatic(AdmobManager.class, "instance", null);
        setStatic(WeldevoAdsEngine.class, "instance", null);
        Options.nOptionsKeysCount = 11;
        Options.bOptionsSubtitles = false;
        Options.bShowFullKeyboard = false;
        LoadTrack.bFileLoading = false;
        LoadTrack.fTrack = null;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Moves the main looper's clock on, 50 ms at a time, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 400) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The splash screen, until the sounds are in and it starts the next activity. */
    public static Intent runSplash(ActivityController<SplashActivity> splash) throws Exception {
        final Activity activity = splash.setup().get();
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The Piano screen as the app reaches it: from the splash screen. */
    public static ActivityController<Piano> startPiano() throws Exception {
        Intent intent = runSplash(Robolectric.buildActivity(SplashActivity.class));
        ActivityController<Piano> piano = Robolectric.buildActivity(Piano.class, intent).setup();
        idle(100);
        return piano;
    }

    /** A touch of the given action at the middle of a view, as its parent's touch listener sees it. */
    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
