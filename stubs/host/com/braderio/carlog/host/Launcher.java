// Host stand-in: does a phone launcher's part under Robolectric. It starts the activity that the
// manifest marks MAIN/LAUNCHER and prints what the home screen shows, each tile's text.
package com.braderio.carlog.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.braderio.carloglibrary.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Home.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Home {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // Starts only the first activity that resolves, whereas a phone's launcher shows a
            // tile for every MAIN/LAUNCHER activity; with none, get(0) throws
            // IndexOutOfBoundsException.
            ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(context, launcher.activityInfo.name);
            Activity home = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            GridView grid = (GridView) home.findViewById(R.id.entry_grid_view);
            Adapter tiles = grid.getAdapter();
            System.out.println(home.getTitle());
            for (int i = 0; i < tiles.getCount(); i++) {
                TextView text = (TextView) tiles.getView(i, null, grid).findViewById(R.id.entry_image_tick);
                System.out.println("[" + (i + 1) + "] " + text.getText());
            }
        }
    }
}
