package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void splashLoadsTheSoundsThenStartsPianoAndFinishes() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        Intent next = AppRun.runSplash(splash);
        TextView info = (TextView) splash.get().findViewById(R.id.info_text);
        assertEquals("Loading 100%", info.getText().toString());
        assertTrue(SoundsManager.getInstance().isLoaded());
        assertEquals(Piano.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
