/*
 * Tests track storage through TracksTools and the LoadTrack list screen. save writes a fixed
 * three-record track, and names returns the listed names sorted so that comparisons do not depend
 * on list order. The tests check several things: saving one name repeatedly gives numbered names,
 * an empty .snd file stays off the list, renaming works, and renaming a deleted track does not
 * recreate its file. They also read a loaded track's fields back, pick a track from the list so
 * Piano plays it, and rename and delete through the list's dialogs.
 */
package com.peltetia.realpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetia.realpiano.filemanage.RecordItem;
import com.peltetia.realpiano.filemanage.TracksTools;
import com.peltetia.realpiano.tracks.LoadTrack;
import com.peltetia.realpiano.tracks.LoadTrackItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    private TracksTools tools;

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        tools = new TracksTools(RuntimeEnvironment.getApplication());
    }

    /** C4 at 100 ms, C#4 at 700 ms, the end at 1500 ms; the file is named by the millisecond. */
    private void save(String name) throws Exception {
        Vector<RecordItem> records = new Vector<RecordItem>();
        records.add(new RecordItem(23, 100));
        records.add(new RecordItem(68, 700));
        records.add(new RecordItem(-1, 1500));
        assertTrue(tools.SaveTrackToFile(name, "00:01", records));
        // Without the pause, the next save could fall in the same millisecond and so take the same
        // file name.
        Thread.sleep(2);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (LoadTrackItem item : tools.LoadTracksList()) {
            names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void savedTracksAreListedLoadedAndRenamedAndTakeFreeNames() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tracks");
        folder.mkdirs();
        // A zero-length .snd in the tracks folder; the expected list below holds only the three
        // songs, so such a file is not listed.
        assertTrue(new File(folder, "empty.snd").createNewFile());
        save("Song");
        save("Song");
        save("Song");
        // Saving "Song" again while it exists gives "Song (1)", then "Song (2)".
        assertEquals("[Song, Song (1), Song (2)]", names().toString());

        LoadTrackItem first = tools.LoadTracksList().get(0);
        first.name = "Tune";
        tools.ChangeTrackName(first);
        assertTrue(names().contains("Tune"));
        // A track gone before its rename is not written again as an untagged file.
        LoadTrackItem second = tools.LoadTracksList().get(1);
        assertTrue(new File(second.path).delete());
        tools.ChangeTrackName(second);
        assertFalse(new File(second.path).exists());

        // tools.LoadTrack() reads the file named by the static LoadTrack.fTrack, so it must be set
        // first.
        LoadTrack.fTrack = new File(first.path);
        assertTrue(tools.LoadTrack());
        assertEquals("Tune", tools.g_loadedTrackName);
        assertEquals("00:01", tools.g_loadedTrackDuration);
        // Three records, because the -1 end marker is loaded along with the two notes.
        assertEquals(3, tools.g_loadedTrackData.size());
        assertEquals(68, tools.g_loadedTrackData.get(1).id);
        assertEquals(700, tools.g_loadedTrackData.get(1).time);
    }

    @Test
    public void aTrackPickedFromTheListPlaysOnThePianoScreen() throws Exception {
        save("Song");
        ActivityController<Piano> controller = AppRun.startPiano();
        Piano piano = controller.get();
        AppRun.press(piano.findViewById(R.id.piano_load));
        // Pressing load on Piano started LoadTrack; it is built here from that Intent, and the
        // idle lets its list fill.
        LoadTrack list = Robolectric.buildActivity(LoadTrack.class, shadowOf(piano).getNextStartedActivity()).setup().get();
        AppRun.idle(10);
        ListView listView = (ListView) list.findViewById(R.id.listview_list);
        assertEquals("Duration: 00:01", ((TextView) listView.getChildAt(0).findViewById(R.id.loadtrack_item_secondary)).getText().toString());
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());

        // Piano goes through a full return-to-foreground cycle, which is where it picks up the
        // track chosen in the list.
        controller.pause().stop().restart().start().resume();
        assertEquals("Song (00:01)", ((TextView) piano.findViewById(R.id.piano_trackname)).getText().toString());
        // Idling 110 passes the first record at 100 ms, so key 23 must be lit.
        AppRun.idle(110);
        assertTrue(AppRun.isLit(piano, 23));
    }

    @Test
    public void theListRenamesAndDeletesTracks() throws Exception {
        save("Song");
        LoadTrack list = Robolectric.buildActivity(LoadTrack.class).setup().get();
        AppRun.idle(10);
        ListView listView = (ListView) list.findViewById(R.id.listview_list);
        listView.getChildAt(0).findViewById(R.id.loadtrack_item_changebar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Tune");
        // The positive button applies the name typed into the dialog's EditText.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // After a rename the list restarts itself: the next started activity is LoadTrack, which
        // is rebuilt from that Intent to read the new name.
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(LoadTrack.class.getName(), restart.getComponent().getClassName());
        list = Robolectric.buildActivity(LoadTrack.class, restart).setup().get();
        AppRun.idle(10);
        listView = (ListView) list.findViewById(R.id.listview_list);
        assertEquals("Tune", ((TextView) listView.getChildAt(0).findViewById(R.id.loadtrack_item_primary)).getText().toString());

        // Deleting goes through the remove bar and its confirm dialog; afterwards the store is
        // empty and the list has started an activity again.
        listView.getChildAt(0).findViewById(R.id.loadtrack_item_removebar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(tools.LoadTracksList().isEmpty());
        assertFalse(shadowOf(list).getNextStartedActivity() == null);
    }
}
