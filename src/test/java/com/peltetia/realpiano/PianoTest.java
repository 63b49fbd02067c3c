/*
 * Exercises the Piano screen under Robolectric with a fresh process for each test: touching keys,
 * moving the keyboard strip, recording, playback, saving and the banner row. Keys are numbered
 * 0..51 for white keys and 52..87 for black keys. Lit state is read from each key's tag, and
 * played sounds from the shadow SoundPool by resource id. Time moves only when a test idles the
 * main looper, so each delay between a touch and a check follows the track's own timing.
 */
package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.peltetia.realpiano.options.Options;
import com.peltetia.realpiano.tracks.LoadTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {
    private ActivityController<Piano> controller;
    private Piano piano;
    private HorizontalScrollView strip;
    /**
     * Saved because one test changes the JVM default time zone.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        controller = AppRun.startPiano();
        piano = controller.get();
        strip = (HorizontalScrollView) piano.findViewById(R.id.piano_scroll);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private List<Integer> playedKeys() throws Exception {
        // The pool is read from the singleton through reflection; each key's resource is checked
        // in turn, so the result lists played keys by index, not in the order they were played.
        ShadowSoundPool pool = shadowOf((SoundPool) AppRun.get(SoundsManager.getInstance(), "soundPool"));
        List<Integer> played = new ArrayList<Integer>();
        for (int i = 0; i < 88; i++) {
            // Looks up the same key{i} raw names that SoundsManager loads.
            if (pool.wasResourcePlayed(piano.getResources().getIdentifier("key" + i, "raw", piano.getPackageName()))) {
                played.add(i);
            }
        }
        return played;
    }

    private View view(int id) {
        return piano.findViewById(id);
    }

    private int keyWidth() throws Exception {
        return (Integer) AppRun.get(piano, "whiteKeyWidth");
    }

    /** Where the middle of the screen lies on the keyboard, in white keys. */
    private double middleKey() throws Exception {
        // The scroll offset plus half the strip's width, divided by one white key's width, as a
        // fractional key count.
        return (strip.getScrollX() + strip.getWidth() / 2.0) / keyWidth();
    }

    private String label() {
        return ((TextView) view(R.id.piano_trackname)).getText().toString();
    }

    /** Records C4 at 100 ms and A5 (white key 35, off screen) at about 610 ms, stopped at about 1120 ms. */
    private void recordTwoKeys() throws Exception {
        AppRun.press(view(R.id.piano_record));
        AppRun.idle(100);
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 23);
        AppRun.touchKeys(piano, MotionEvent.ACTION_UP, 0, 23);
        // With 11 keys on screen starting at white key 23, keys 23..33 are visible; eight keys to
        // the right shows keys 31..41, so key 35 can be touched.
        AppRun.press(view(R.id.piano_minipiano_right8));
        AppRun.idle(500);
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 35);
        AppRun.touchKeys(piano, MotionEvent.ACTION_UP, 0, 35);
        // Moving back left puts the strip where it began before recording stops.
        AppRun.press(view(R.id.piano_minipiano_left8));
        AppRun.idle(500);
        AppRun.press(view(R.id.piano_record));
    }

    @Test
    public void touchedWhiteAndBlackKeysLightAndPlayTheirOwnSounds() throws Exception {
        // C4 is white key 23, C#4 black key 68: the keyboard opens at C4.
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 23);
        // The key lights on the down event itself, before any up.
        assertTrue(AppRun.isLit(piano, 23));
        AppRun.touchKeys(piano, MotionEvent.ACTION_UP, 0, 23);
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 68);
        assertTrue(AppRun.isLit(piano, 68));
        // Only the two touched keys' sounds were played.
        assertEquals("[23, 68]", playedKeys().toString());
    }

    @Test
    public void severalFingersPlayTogetherAndAFingerSlidesFromKeyToKey() throws Exception {
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 23);
        // Pointer index 1 adds a second finger on key 26 while the first finger stays on key 23.
        AppRun.touchKeys(piano, MotionEvent.ACTION_POINTER_DOWN, 1, 23, 26);
        assertTrue(AppRun.isLit(piano, 23) && AppRun.isLit(piano, 26));
        // The first finger slides to key 24, which unlights 23 and plays 24.
        AppRun.touchKeys(piano, MotionEvent.ACTION_MOVE, 0, 24, 26);
        assertFalse(AppRun.isLit(piano, 23));
        assertTrue(AppRun.isLit(piano, 24) && AppRun.isLit(piano, 26));
        // Lifting pointer 1 releases only key 26.
        AppRun.touchKeys(piano, MotionEvent.ACTION_POINTER_UP, 1, 24, 26);
        assertFalse(AppRun.isLit(piano, 26));
        AppRun.touchKeys(piano, MotionEvent.ACTION_UP, 0, 24);
        // The last key's unlighting is checked only after 100 ms of looper time have passed.
        AppRun.idle(100);
        assertFalse(AppRun.isLit(piano, 24));
        assertEquals("[23, 24, 26]", playedKeys().toString());
    }

    @Test
    public void arrowsMoveTheKeyboardByOneAndEightKeysAndTheMiniPianoJumpsAndDrags() throws Exception {
        int start = strip.getScrollX();
        // The keyboard opens with white key 23, C4, at the left edge.
        assertEquals(23 * keyWidth(), start);
        AppRun.press(view(R.id.piano_minipiano_right1));
        assertEquals(start + keyWidth(), strip.getScrollX());
        AppRun.press(view(R.id.piano_minipiano_right8));
        // One key plus eight keys puts the strip nine keys from the start.
        assertEquals(start + 9 * keyWidth(), strip.getScrollX());
        AppRun.press(view(R.id.piano_minipiano_left8));
        AppRun.press(view(R.id.piano_minipiano_left1));
        assertEquals(start, strip.getScrollX());

        View miniPiano = view(R.id.piano_minipiano);
        AppRun.touch(miniPiano, MotionEvent.ACTION_DOWN, 0.5f);
        // The mini piano spans all 52 white keys: touching its middle centres the screen near key
        // 26 (52 × 0.5), and dragging to three quarters moves it near key 39 (52 × 0.75).
        assertEquals(26, middleKey(), 0.5);
        AppRun.touch(miniPiano, MotionEvent.ACTION_MOVE, 0.75f);
        assertEquals(39, middleKey(), 0.5);
    }

    @Test
    public void recordingRunsTheTimerAndBlinkingDotThenStopNamesTheTrack() throws Exception {
        AppRun.press(view(R.id.piano_record));
        View timer = view(R.id.piano_timer);
        View dot = view(R.id.piano_recorder);
        assertEquals(View.VISIBLE, timer.getVisibility());
        AppRun.idle(260);
        // The dot shows 260 ms after recording starts and is hidden 250 ms later.
        assertEquals(View.VISIBLE, dot.getVisibility());
        AppRun.idle(250);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        AppRun.idle(1600);
        AppRun.press(view(R.id.piano_record));
        // In total 260 + 250 + 1600 = 2110 ms of recording gives the name 00:02.
        assertEquals("New track (00:02)", label());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals("Track recorded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackLightsTheKeysInTimeFollowsThemAndPlayAgainStops() throws Exception {
        recordTwoKeys();
        AppRun.press(view(R.id.piano_play));
        // While a track plays, the play button's tag switches to the pause image.
        assertEquals(R.drawable.piano_pause_off, view(R.id.piano_play).getTag(R.string.tag_id));
        AppRun.idle(50);
        // C4 was recorded 100 ms in, so it is unlit at 50 ms, lit by 110 ms and off again by 210
        // ms.
        assertFalse(AppRun.isLit(piano, 23));
        AppRun.idle(60);
        assertTrue(AppRun.isLit(piano, 23));
        AppRun.idle(100);
        assertFalse(AppRun.isLit(piano, 23));
        // The keyboard moves to A5 before it sounds.
        AppRun.idle(400);
        // At 610 ms the strip has already scrolled past key 34, but A5 does not light until 640
        // ms.
        assertTrue(middleKey() > 34);
        assertFalse(AppRun.isLit(piano, 35));
        AppRun.idle(30);
        assertTrue(AppRun.isLit(piano, 35));
        AppRun.idle(600);
        // By 1240 ms the track, about 1120 ms long, has ended and the button shows play again.
        assertEquals(R.drawable.piano_play_off, view(R.id.piano_play).getTag(R.string.tag_id));

        AppRun.press(view(R.id.piano_play));
        AppRun.idle(50);
        // Pressing play during playback stops the run 50 ms in.
        AppRun.press(view(R.id.piano_play));
        // Played again at once, the track starts over in one run: the stopped run's note is gone.
        AppRun.press(view(R.id.piano_play));
        AppRun.idle(110);
        // At 110 ms into the new run, C4 is lit and nothing from the stopped run has lit A5.
        assertTrue(AppRun.isLit(piano, 23));
        assertFalse(AppRun.isLit(piano, 35));
        // Stopping this run before 610 ms means A5 never lights, even 600 ms later.
        AppRun.press(view(R.id.piano_play));
        AppRun.idle(600);
        assertFalse(AppRun.isLit(piano, 35));
        assertEquals(R.drawable.piano_play_off, view(R.id.piano_play).getTag(R.string.tag_id));
    }

    @Test
    public void withTheFullKeyboardOptionPlaybackShowsAll52Keys() throws Exception {
        recordTwoKeys();
        // Set after recording and before play, so playback reads it when it starts.
        Options.bShowFullKeyboard = true;
        AppRun.press(view(R.id.piano_play));
        AppRun.idle(50);
        // During playback the key width is the screen width over 52 white keys; once the track
        // ends it returns to the screen width over 11.
        assertEquals(piano.getResources().getDisplayMetrics().widthPixels / 52, keyWidth());
        AppRun.idle(1200);
        assertEquals(piano.getResources().getDisplayMetrics().widthPixels / 11, keyWidth());
    }

    @Test
    public void saveAsksForANameAndWritesTheTrackIntoTheTracksFolder() throws Exception {
        recordTwoKeys();
        AppRun.press(view(R.id.piano_save));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's only view is the name field.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("My tune");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(10);
        assertEquals("Track saved", ShadowToast.getTextOfLatestToast());
        // Saving clears the track label.
        assertEquals("", label());
        String[] saved = new File(piano.getFilesDir(), "tracks").list();
        // Exactly one file is written into files/tracks.
        assertEquals(1, saved.length);
    }

    @Test
    public void saveNamesTheTrackByTheDateAndThe24HourTime() throws Exception {
        // A zone where it is afternoon now, so the 12-hour clock would give another name.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Picks the offset that makes the local hour 15, kept within -12..11; for example, UTC
        // hour 9 gives (15 - 9 + 36) % 24 - 12 = 6, and UTC hour 20 gives -5.
        int offset = (15 - utcHour + 36) % 24 - 12;
        // Formats as, for example, GMT+06:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        recordTwoKeys();
        AppRun.press(view(R.id.piano_save));
        // The expected name is built with the same 24-hour pattern in the zone just set.
        String expected = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(expected, name.getText().toString());
    }

    @Test
    public void withNothingRecordedSaveToastsAndPlayOpensTheTrackList() throws Exception {
        AppRun.press(view(R.id.piano_save));
        // With no track recorded or loaded, save only shows a toast.
        assertEquals("Record or load a track first", ShadowToast.getTextOfLatestToast());
        AppRun.press(view(R.id.piano_play));
        // With no track, play opens LoadTrack.
        assertEquals(LoadTrack.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTrackNameStaysShownAfterAReturnToThePianoScreen() throws Exception {
        recordTwoKeys();
        controller.pause().stop().restart().start().resume();
        // recordTwoKeys lasts about 1120 ms, hence 00:01, and the name survives stopping and
        // restarting the screen.
        assertEquals("New track (00:01)", label());
    }

    @Test
    public void theBannerRowHoldsTheAdViewAgainAfterEveryResume() {
        // Two resumes in a row: AdmobManager moves its single AdView out of its old parent and
        // into the row each time, so the row holds exactly one child.
        controller.pause().stop().restart().start().resume();
        controller.pause().resume();
        ViewGroup banner = (ViewGroup) view(R.id.adsLayout);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aChordPlayedBackLightsBothKeysAndLeavesNoneLit() throws Exception {
        AppRun.press(view(R.id.piano_record));
        AppRun.idle(100);
        AppRun.touchKeys(piano, MotionEvent.ACTION_DOWN, 0, 23);
        // Keys 23 and 26 are held together, so they are recorded as a chord.
        AppRun.touchKeys(piano, MotionEvent.ACTION_POINTER_DOWN, 1, 23, 26);
        AppRun.touchKeys(piano, MotionEvent.ACTION_POINTER_UP, 1, 23, 26);
        AppRun.touchKeys(piano, MotionEvent.ACTION_UP, 0, 23);
        AppRun.idle(500);
        AppRun.press(view(R.id.piano_record));
        AppRun.press(view(R.id.piano_play));
        AppRun.idle(110);
        // Both keys of the chord light together 110 ms into playback.
        assertTrue(AppRun.isLit(piano, 23) && AppRun.isLit(piano, 26));
        AppRun.idle(600);
        // By 710 ms both keys have been released.
        assertFalse(AppRun.isLit(piano, 23) || AppRun.isLit(piano, 26));
    }
}
