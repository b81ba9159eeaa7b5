/*
 * Checks the consumption-units setting: the new unit is stored, and records and the saved previous
 * mileage are converted, only when another unit is confirmed in the dialog. chooseUnits opens that
 * dialog from the first preference row and answers it. awaitConversion waits for the conversion's
 * progress dialog to close before the tests read preferences and records.
 */
package com.braderio.carlog;

import static com.braderio.carlog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;
import com.braderio.carloglibrary.activities.usersettings.ChangeConsumptionUnitsProgressDialog;
import com.braderio.carloglibrary.activities.usersettings.UserSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Default shared preferences of the application. The tests read consumptionUnits, where 0 is
     * litres per 100 km and 1 is miles per gallon, and previousMileage as a string.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the units preference's dialog, checks whether it shows mpg, picks a radio (0: none), presses a button. */
    private static void chooseUnits(UserSettingsActivity settings, int radio, int button, boolean mpgShown) {
        // Position 0 of the settings list is the units preference; the view argument is null.
        settings.getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The mpg radio shows the unit in force when the dialog opens.
        assertEquals(mpgShown, ((RadioButton) dialog.findViewById(R.id.us_cons_units_radio_mpg)).isChecked());
        if (radio != 0) ((RadioButton) dialog.findViewById(radio)).performClick();
        dialog.getButton(button).performClick();
        idle();
    }

    private static void awaitConversion() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Finding the progress dialog here shows that a conversion started.
        assertTrue(progress instanceof ChangeConsumptionUnitsProgressDialog);
        // Waits, idling the looper, until the progress dialog is no longer showing.
        await(() -> !progress.isShowing());
    }

    @Test
    public void switchingToMilesPerGallonConvertsRecordsAndPreviousMileage() throws Exception {
        FuelConsumptionRecordActivity record = open(FuelConsumptionRecordActivity.class, FuelConsumptionRecordActivity.EXTRA_NEW);
        type(record, R.id.fc_et_quantity, "40");
        type(record, R.id.fc_et_unit_cost, "1.5");
        type(record, R.id.fc_et_record_previous_mileage, "1000");
        type(record, R.id.fc_et_record_mileage, "1500");
        // Saves one record of 40 litres at 1.5 each over 500 km, in litres per 100 km.
        click(record, R.id.fc_btn_save);

        // Picks mpg and confirms; mpg is expected unchecked beforehand, as units start in litres.
        chooseUnits(open(UserSettingsActivity.class, null), R.id.us_cons_units_radio_mpg, DialogInterface.BUTTON_POSITIVE, false);
        awaitConversion();
        assertEquals(1, prefs.getInt("consumptionUnits", 0));
        // The previous mileage preference now holds the record's 1500 km as 932.06 miles.
        assertEquals("932.06", prefs.getString("previousMileage", null));
        // The row cells are 10.57 gallons, 29.39 mpg and a total cost of 60 (40 * 1.5), which does
        // not change with the unit.
        assertEquals("10.57|29.39|60", row(open(FuelConsumptionRecordsActivity.class, null),
                R.id.fuel_consumption_records_table, 1));
    }

    @Test
    public void unitsAreStoredOnlyWhenAnotherUnitIsConfirmed() throws Exception {
        // Starts in mpg with a previous mileage of 100 miles.
        prefs.edit().putInt("consumptionUnits", 1).putString("previousMileage", "100").commit();
        UserSettingsActivity settings = open(UserSettingsActivity.class, null);

        // Confirming without picking another radio keeps mpg.
        chooseUnits(settings, 0, DialogInterface.BUTTON_POSITIVE, true);
        // Picks litres but presses the negative button.
        chooseUnits(settings, R.id.us_cons_units_radio_lp100km, DialogInterface.BUTTON_NEGATIVE, true);
        // Neither answer started a conversion.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChangeConsumptionUnitsProgressDialog);
        assertEquals(1, prefs.getInt("consumptionUnits", 0));
        assertEquals("100", prefs.getString("previousMileage", null));

        chooseUnits(settings, R.id.us_cons_units_radio_lp100km, DialogInterface.BUTTON_POSITIVE, true);
        awaitConversion();
        assertEquals(0, prefs.getInt("consumptionUnits", 1));
        // The 100 miles became 160.93 km.
        assertEquals("160.93", prefs.getString("previousMileage", null));
    }
}
