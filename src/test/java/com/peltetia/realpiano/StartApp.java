/*
 * Prints a text outline of the Piano screen. It starts a fresh process and Piano through AppRun,
 * then walks the decor view tree with describe into a StringBuilder. describe skips views that are
 * not VISIBLE, along with their subtrees. It writes one line for each view that has a resource id
 * or is a TextView, and indents what lies under a written view by two more spaces. For
 * piano_scroll it does not descend: countKeys tallies the image views inside it into a two-slot
 * array instead.
 */
package com.peltetia.realpiano;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app in its host: `mvn test -Dtest=StartApp` starts the stand-in ads server, runs the splash
 * screen until Piano starts, and prints what the Piano screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.newProcess();
        Piano piano = AppRun.startPiano().get();
        StringBuilder screen = new StringBuilder("Piano screen:\n");
        describe(piano.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no id (View.NO_ID is -1) gets an empty name here.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // An unnamed non-text view prints nothing, but its children are still walked at the same
        // indent.
        if (!id.isEmpty() || view instanceof TextView) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id);
            out.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            out.append('\n');
            indent += "  ";
        }
        // keys[0] counts white keys and keys[1] counts black keys, as printed on the next line.
        if (view.getId() == R.id.piano_scroll) {
            int[] keys = new int[2];
            countKeys(view, keys);
            out.append(indent).append(keys[0]).append(" white keys, ").append(keys[1]).append(" black keys\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }

    private static void countKeys(View view, int[] keys) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                countKeys(((ViewGroup) view).getChildAt(i), keys);
            }
        } else if (view instanceof ImageView) {
            // An image whose entry name ends in "x" is counted as black (slot 1); any other is
            // white (slot 0).
            keys[view.getResources().getResourceEntryName(view.getId()).endsWith("x") ? 1 : 0]++;
        }
    }
}
