/*
 * Helpers that the record tests share for working the screens. Screens are built with
 * Robolectric's full setup, and each click is followed by idling the main looper so that posted
 * work has run. next follows the intent a screen started, asserting its class and opening it in
 * one call.
 */
package com.braderio.carlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Drives the record screens as a user does: open, type, click, follow the started screen. */
final class Screens {

    static <T extends Activity> T open(Class<T> screen, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null flag opens the screen with no extra; otherwise the named extra carries the string
        // "true".
        if (flag != null) intent.putExtra(flag, "true");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent off the shadow's queue, so a second call sees the next start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs any work the click posted before the caller reads the screen.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds, idling the looper each round so
     * main-thread callbacks can run, and fails if done is still false at the end.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The cells after number and date of a table row (0 is the header), joined with "|". */
    static String row(Activity a, int tableId, int row) {
        TableRow r = (TableRow) ((TableLayout) a.findViewById(tableId)).getChildAt(row);
        StringBuilder s = new StringBuilder();
        // Reads the cells from index 2 on, putting a separator before every cell but the first.
        for (int i = 2; i < r.getChildCount(); i++) s.append(i > 2 ? "|" : "").append(((TextView) r.getChildAt(i)).getText());
        return s.toString();
    }
}
