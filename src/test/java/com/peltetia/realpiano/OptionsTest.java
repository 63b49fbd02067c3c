/*
 * Checks the Options screen under Robolectric. Each pick from a row's dialog restarts the screen,
 * and the chosen value must show on the new instance. A second test carries the keys count and
 * subtitles choices back to the Piano screen. The JVM default locale is restored after each test.
 */
package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetia.realpiano.options.Options;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Resets the static options, including the keys count of 11 that the first check expects.
        AppRun.newProcess();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Picks an item of a row's dialog; returns the Options screen that restarts with it. */
    private Options pick(Options options, int row, int item) {
        ListView list = (ListView) options.findViewById(R.id.listview_list);
        // Opens the row's dialog, which then becomes the latest AlertDialog.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // A pick restarts Options through a new intent; building an activity from that intent
        // stands for the screen coming back.
        Intent restart = shadowOf(options).getNextStartedActivity();
        Options next = Robolectric.buildActivity(Options.class, restart).setup().get();
        AppRun.idle(10);
        return next;
    }

    private String shown(Options options, int row) {
        ListView list = (ListView) options.findViewById(R.id.listview_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.options_item_secondary)).getText().toString();
    }

    @Test
    public void eachPickIsShownAgainAfterTheScreenRestarts() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        AppRun.idle(10);
        assertEquals("Keys on screen: 11", shown(options, 1));
        // Item 7 gives 15 keys, and in the next test item 13 gives 21: the count is the item index
        // plus 8.
        options = pick(options, 1, 7);
        assertEquals("Keys on screen: 15", shown(options, 1));
        options = pick(options, 2, 0);
        assertEquals("Enabled", shown(options, 2));
        options = pick(options, 3, 0);
        assertEquals("Enabled", shown(options, 3));
        options = pick(options, 3, 1);
        assertEquals("Disabled", shown(options, 3));
        // The language row shows the chosen locale's name as displayed in the current default
        // locale.
        options = pick(options, 0, 1);
        assertEquals(new Locale("pl").getDisplayLanguage(), shown(options, 0));
    }

    @Test
    public void theKeysCountAndSubtitlesPickedInTheDrawersSettingsShowOnThePianoScreen() throws Exception {
        ActivityController<Piano> controller = AppRun.startPiano();
        Piano piano = controller.get();
        ListView drawer = (ListView) piano.findViewById(R.id.left_drawer);
        // Drawer row 3 opens Options without finishing Piano; the row view is passed as null.
        drawer.performItemClick(null, 3, 3);
        assertFalse(piano.isFinishing());
        Options options = Robolectric.buildActivity(Options.class, shadowOf(piano).getNextStartedActivity()).setup().get();
        AppRun.idle(10);
        // Item 13 gives 21 keys on screen, and row 2 item 0 enables the key labels.
        pick(pick(options, 1, 13), 2, 0);
        // Coming back to Piano runs its restart path, where the new options take effect.
        controller.pause().stop().restart().start().resume();
        AppRun.idle(10);
        // Twenty-one white keys fill the screen width, using integer division.
        assertEquals(piano.getResources().getDisplayMetrics().widthPixels / 21, AppRun.get(piano, "whiteKeyWidth"));
        // White key 23 is C4, the key whose label the test expects to see.
        View c4 = AppRun.key(piano, 23);
        TextView label = (TextView) ((View) c4.getParent()).findViewById(R.id.piano_buttonC_text);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("C4", label.getText().toString());
    }
}
