/*
 * Tests SplashActivity under Robolectric, each test starting from AppRun.newProcess(). One runs
 * the splash through AppRun.runSplash and checks that it ends at full progress, that the sounds
 * are loaded, that the Intent it started targets Piano, and that the splash is finishing. The
 * other samples the logo image thirty times and counts the distinct bitmaps it shows.
 */
package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void splashLoadsTheSoundsThenStartsPianoAndFinishes() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        // runSplash hands back the Intent the splash started, so the next activity can be checked
        // without launching it.
        Intent next = AppRun.runSplash(splash);
        TextView info = (TextView) splash.get().findViewById(R.id.info_text);
        assertEquals("Loading 100%", info.getText().toString());
        assertTrue(SoundsManager.getInstance().isLoaded());
        assertEquals(Piano.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void theLogoAnimationShowsItsTenFrames() {
        ImageView logo = (ImageView) Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.loader_logo);
        Set<Bitmap> frames = new HashSet<Bitmap>();
        // Thirty samples at AppRun.idle(100) each cover several loops of the animation, and the
        // set keeps each distinct Bitmap once, so exactly ten must appear.
        for (int i = 0; i < 30; i++) {
            AppRun.idle(100);
            frames.add(((BitmapDrawable) logo.getDrawable()).getBitmap());
        }
        assertEquals(10, frames.size());
    }
}
