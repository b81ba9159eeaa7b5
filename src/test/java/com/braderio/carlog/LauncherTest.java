/*
 * Starts the app as the system launcher would and checks what its home screen and manifest hold.
 * startHome resolves the package's launcher activity, asserts there is exactly one and that it is
 * FreeEntryActivity, then builds it through the full Robolectric setup. The home test clicks each
 * of the nine grid tiles and checks the screen it starts or the dialog it shows. The manifest test
 * creates every declared activity and takes each through the rest of its lifecycle, unless it
 * finishes during onCreate.
 */
package com.braderio.carlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.braderio.carlog.activities.FreeEntryActivity;
import com.braderio.carlog.activities.reports.FreeReportsMenuActivity;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;
import com.braderio.carloglibrary.activities.internet.InternetStatisticsActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordsActivity;
import com.braderio.carloglibrary.activities.profile.UserProfileActivity;
import com.braderio.carloglibrary.activities.usersettings.UserSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Application context from Robolectric, used for the package name, the package manager and
     * string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startHome() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // setPackage limits the intent to this package, so activities of other installed packages
        // cannot add to the count checked next.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, launchers.size());
        assertEquals(FreeEntryActivity.class.getName(), launchers.get(0).activityInfo.name);
        // The launcher intent itself is passed in; setup runs create, start and resume and makes
        // the activity visible, so the grid already has its adapter when the caller reads it.
        return Robolectric.buildActivity(FreeEntryActivity.class, intent).setup().get();
    }

    @Test
    public void homeShowsNineTilesAndEachOpensItsScreenOrRunsItsMethod() throws Exception {
        // Storage is reported as mounted in the shadow environment before the screen is built and
        // before the export and import tiles are clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = startHome();
        GridView grid = (GridView) home.findViewById(R.id.entry_grid_view);
        assertEquals(9, grid.getAdapter().getCount());
        // getView with a null convertView inflates a fresh tile for position 0, and its
        // entry_image_tick text must be the maintenance-records label.
        TextView firstTile = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.entry_image_tick);
        assertEquals(home.getString(R.string.maintenance_records_icon_text), firstTile.getText().toString());

        // The index in this array is the grid position: tiles 0 to 5 each start one screen, in
        // this order.
        Class<?>[] screens = { MaintenanceRecordsActivity.class, MaintenanceRecordActivity.class,
                FuelConsumptionRecordsActivity.class, FuelConsumptionRecordActivity.class,
                UserSettingsActivity.class, FreeReportsMenuActivity.class };
        for (int position = 0; position < screens.length; position++) {
            grid.performItemClick(null, position, position);
            // getNextStartedActivity removes the intent from the shadow's queue, so each click is
            // checked against its own start.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[position].getName(), started.getComponent().getClassName());
        }
        // An empty queue after the loop shows that no tile from 0 to 5 started more than one
        // screen.
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);

        // export and import open the folder and file dialog
        for (int position = 6; position < 8; position++) {
            grid.performItemClick(null, position, position);
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Dismissed so that only one dialog is showing when the next tile is clicked.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        grid.performItemClick(null, 8, 8);
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest must declare exactly 16 activities, so adding or removing one makes this
        // fail.
        assertEquals(16, activities.length);
        for (ActivityInfo info : activities) {
            // The same two new-record extras are added whichever class the intent names.
            Intent intent = new Intent().setClassName(context, info.name)
                    .putExtra("com.braderio.carlog.fc_new", "true")
                    .putExtra("com.braderio.carlog.maintenance_new", "true");
            // Only create runs here, so an activity that calls finish during onCreate is caught
            // before start and resume.
            ActivityController<? extends Activity> controller = Robolectric
                    .buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create();
            if (controller.get().isFinishing()) {
                // the statistics screen closes at once, with a popup, while sharing is off
                assertEquals(InternetStatisticsActivity.class.getName(), info.name);
                assertEquals(context.getString(R.string.is_ac_share_data), ShadowToast.getTextOfLatestToast());
            } else {
                // The rest of the lifecycle runs only for activities still open after create, and
                // postCreate gets a null saved state.
                controller.start().postCreate(null).resume().visible();
            }
        }
    }
}
