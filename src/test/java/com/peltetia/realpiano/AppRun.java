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
    private static boolean serverStarted;

    private AppRun() {
    }

    /** A new process: the singletons and the settings held in static fields start again. */
    public static void newProcess() throws Exception {
        if (!serverStarted) {
            AdsServer.start();
            serverStarted = true;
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

    /** A finger down and up at the middle of a control. */
    public static void press(View control) {
        touch(control, MotionEvent.ACTION_DOWN, 0.5f);
        touch(control, MotionEvent.ACTION_UP, 0.5f);
    }

    /** One touch event on a view, at the given share of its width. */
    public static void touch(View view, int action, float xShare) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() * xShare, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Touches the keyboard strip with one finger on each given key (0..51 white, 52..87 black),
     * low on a white key and high on a black one; pointer is the index of the finger that acts.
     */
    public static void touchKeys(Piano piano, int action, int pointer, int... keys) throws Exception {
        View strip = piano.findViewById(R.id.piano_scroll);
        int[] stripAt = new int[2];
        strip.getLocationOnScreen(stripAt);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keys.length];
        for (int i = 0; i < keys.length; i++) {
            View key = key(piano, keys[i]);
            int[] keyAt = new int[2];
            key.getLocationOnScreen(keyAt);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = keyAt[0] - stripAt[0] + key.getWidth() / 2f;
            coords[i].y = keyAt[1] - stripAt[1] + key.getHeight() * (keys[i] < 52 ? 0.9f : 0.5f);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action | (pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                keys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        strip.dispatchTouchEvent(event);
        event.recycle();
    }

    public static View key(Piano piano, int key) throws Exception {
        return key < 52 ? ((View[]) get(piano, "whiteButtons"))[key] : ((View[]) get(piano, "blackButtons"))[key - 52];
    }

    /** Whether the key shows its lit image. */
    public static boolean isLit(Piano piano, int key) throws Exception {
        int tag = (Integer) key(piano, key).getTag(R.string.tag_id);
        return tag == R.drawable.piano_button_on || tag == R.drawable.piano_smallbutton_on;
    }
}
