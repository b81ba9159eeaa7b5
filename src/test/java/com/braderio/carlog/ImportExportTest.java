/*
 * Robolectric tests of export and import started from the home screen's tiles, where tile 6
 * exports and tile 7 imports. Before each test, external storage points to a temporary folder and
 * is marked mounted. pick answers the file dialogs by row name. stored snapshots both DAOs as
 * JSON, so a round trip compares as equal strings.
 */
package com.braderio.carlog;

import static com.braderio.carlog.Screens.await;
import static com.braderio.carlog.Screens.idle;
import static com.braderio.carlog.TestRecords.fuel;
import static com.braderio.carlog.TestRecords.maintenance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.GridView;

import com.braderio.carlog.activities.FreeEntryActivity;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Uses the same application context as the activities, so the tests read the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private GridView tiles;

    @Before
    public void startHome() {
        // Both storage settings are made before the home screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        Activity home = Robolectric.buildActivity(FreeEntryActivity.class).setup().get();
        tiles = (GridView) home.findViewById(R.id.entry_grid_view);
    }

    private void tap(int tile) {
        // The tile's position is passed as both the position and the id.
        tiles.performItemClick(null, tile, tile);
        idle();
    }

    /** Taps the named row of the file dialog that is showing. */
    private void pick(String name) {
        // The latest alert dialog is the file dialog. Clicking a folder row opens a new dialog, so
        // each pick rereads the latest one.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (name.equals(items[i].toString())) {
                dialog.clickOnItem(i);
                idle();
                return;
            }
        }
        // Fails when the dialog does not list the name.
        throw new AssertionError(name + " not listed");
    }

    private void awaitImportPopup(String text) throws InterruptedException {
        // Waits until the latest dialog no longer shows and the latest toast begins with the
        // expected text.
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
    }

    private String stored() {
        FuelConsumptionDAO fuelDAO = new FuelConsumptionDAO(context);
        MaintenanceDAO maintenanceDAO = new MaintenanceDAO(context);
        fuelDAO.open();
        maintenanceDAO.open();
        List<MaintenanceRecordEntity> maintenance = maintenanceDAO.getAllMaintenanceRecords();
        for (MaintenanceRecordEntity entity : maintenance) {
            // Maintenance dates are cleared, so the comparison leaves them out.
            entity.setDate(null);
        }
        // Fuel JSON followed by maintenance JSON; an empty store gives "[][]".
        String json = new Gson().toJson(fuelDAO.getAllFuelConsumptionRecords()) + new Gson().toJson(maintenance);
        fuelDAO.close();
        maintenanceDAO.close();
        return json;
    }

    @Test
    public void exportedRecordsComeBackIntoAnEmptyStore() throws Exception {
        fuel("2013-05-03", 1000, 1500, 40, 60);
        fuel("2013-05-20", 1500, 2000, 30, 45);
        maintenance("2013-05-04", MaintenanceCategory.Repair, 100, 50, 20, 30);
        maintenance("2013-06-01", MaintenanceCategory.CarWash, 10, 10);
        String exported = stored();
        // Folder chosen as the export destination.
        assertTrue(new File(storage.getRoot(), "backup").mkdir());

        tap(6);
        pick("backup");
        // OK in folder mode exports into the folder being shown, which is backup.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getString(R.string.ex_file_has_been_saved), ShadowToast.getTextOfLatestToast());

        // Deleting the database makes the import start from an empty store, which the next line
        // checks.
        context.deleteDatabase("com.braderio.carlog");
        assertEquals("[][]", stored());
        tap(7);
        pick("backup");
        // The file that the export step wrote.
        pick("carlog_data_export.tim");
        awaitImportPopup(context.getString(R.string.import_completed));
        assertEquals(exported, stored());
    }

    @Test
    public void aFileThatIsNoExportOrUnmountedStorageShowsAPopup() throws Exception {
        // A text file that is not an export must produce the import error popup.
        Files.write(new File(storage.getRoot(), "notes.txt").toPath(), "shopping list".getBytes());
        tap(7);
        pick("notes.txt");
        awaitImportPopup("Error occurred while importing data");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, each tile shows its toast instead of a file dialog.
        tap(6);
        assertEquals(context.getString(R.string.ex_storage_not_writeable), ShadowToast.getTextOfLatestToast());
        tap(7);
        assertEquals(context.getString(R.string.im_storage_not_readable), ShadowToast.getTextOfLatestToast());
    }
}
