/*
 * Robolectric tests that drive the fuel screens through the Screens helpers. They enter records
 * and check the derived total cost and consumption, the table rows and the average. They also
 * check that two filled amounts derive and lock the third, and how a decimal comma is handled.
 */
package com.braderio.carlog;

import static com.braderio.carlog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TableLayout;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {
    /**
     * Field ids of the record screen: quantity, unit cost, total cost, previous mileage, mileage
     * and consumption.
     */
    private static final int Q = R.id.fc_et_quantity, U = R.id.fc_et_unit_cost, T = R.id.fc_et_record_total_cost,
            PM = R.id.fc_et_record_previous_mileage, M = R.id.fc_et_record_mileage, C = R.id.fc_et_record_consumption,
            TABLE = R.id.fuel_consumption_records_table;

    /**
     * Opens the record screen the way a user does, through the list's menu, and returns the
     * activity that was started.
     */
    private static FuelConsumptionRecordActivity newRecord(FuelConsumptionRecordsActivity list) {
        shadowOf(list).clickMenuItem(R.id.fcs_new_record);
        return next(list, FuelConsumptionRecordActivity.class);
    }

    private static FuelConsumptionRecordsActivity save(FuelConsumptionRecordActivity record) {
        click(record, R.id.fc_btn_save);
        return next(record, FuelConsumptionRecordsActivity.class);
    }

    /**
     * Child 0 of the table is the header, so row 1 is the first record.
     */
    private static FuelConsumptionRecordActivity tapRow(FuelConsumptionRecordsActivity list, int row) {
        ((TableLayout) list.findViewById(TABLE)).getChildAt(row).performClick();
        return next(list, FuelConsumptionRecordActivity.class);
    }

    private static FuelConsumptionRecordActivity fresh() {
        return open(FuelConsumptionRecordActivity.class, FuelConsumptionRecordActivity.EXTRA_NEW);
    }

    @Test
    public void recordsAreCountedChainedEditedDeletedAndAveraged() {
        FuelConsumptionRecordActivity record = newRecord(open(FuelConsumptionRecordsActivity.class, null));
        type(record, Q, "40");
        type(record, U, "1.5");
        type(record, PM, "1000");
        type(record, M, "1500");
        // 40 × 1.5 gives a total of 60; 40 litres over 1500 − 1000 = 500 km gives 40 / 500 × 100 =
        // 8.
        assertEquals("60 8", text(record, T) + " " + text(record, C));
        FuelConsumptionRecordsActivity list = save(record);
        assertEquals("40|8|60", row(list, TABLE, 1));
        assertEquals("8", text(list, R.id.fcr_avg));

        record = newRecord(list);
        // The new record starts from the last record's mileage and unit cost.
        assertEquals("1500 1.5", text(record, PM) + " " + text(record, U));
        type(record, Q, "30");
        type(record, M, "2000");
        list = save(record);
        // 30 over 500 km gives 6 and 30 × 1.5 gives 45; the average is (8 + 6) / 2 = 7.
        assertEquals("30|6|45", row(list, TABLE, 2));
        assertEquals("7", text(list, R.id.fcr_avg));

        record = tapRow(list, 1);
        // 40 over 1400 − 1000 = 400 km gives 10, so the average becomes (10 + 6) / 2 = 8.
        type(record, M, "1400");
        list = save(record);
        assertEquals("40|10|60", row(list, TABLE, 1));
        assertEquals("8", text(list, R.id.fcr_avg));

        record = tapRow(list, 2);
        click(record, R.id.fc_btn_delete);
        list = next(record, FuelConsumptionRecordsActivity.class);
        // The header plus one record remain, and the average is that record's 10.
        assertEquals(2, ((TableLayout) list.findViewById(TABLE)).getChildCount());
        assertEquals("10", text(list, R.id.fcr_avg));
    }

    @Test
    public void twoFilledAmountsDeriveAndLockTheThirdUntilOneIsCleared() {
        FuelConsumptionRecordActivity a = fresh();
        type(a, Q, "40");
        type(a, U, "1.5");
        // Quantity × unit cost: 40 × 1.5 = 60.
        assertEquals("60", text(a, T));
        assertFalse(a.totalCostText.isEnabled());
        assertTrue(a.quantityText.isEnabled() && a.unitCostText.isEnabled());
        type(a, U, "");
        assertEquals("", text(a, T));
        assertTrue(a.totalCostText.isEnabled());

        a = fresh();
        type(a, T, "60");
        type(a, Q, "40");
        // Total / quantity: 60 / 40 = 1.5.
        assertEquals("1.5", text(a, U));
        assertFalse(a.unitCostText.isEnabled());
        type(a, Q, "");
        assertTrue(a.unitCostText.isEnabled());

        a = fresh();
        type(a, PM, "1000");
        type(a, M, "1500");
        type(a, U, "1.5");
        type(a, T, "60");
        // 60 / 1.5 = 40 litres, which over 500 km gives a consumption of 8.
        assertEquals("40 8", text(a, Q) + " " + text(a, C));
        assertFalse(a.quantityText.isEnabled());
        type(a, T, "");
        assertTrue(a.quantityText.isEnabled());

        a = fresh();
        // "." alone is not a number, so no quantity is derived from the total of 50.
        type(a, U, ".");
        type(a, T, "50");
        assertEquals("", text(a, Q));
    }

    @Test
    public void decimalCommaCountsWhereTheNumberFormatUsesIt() {
        // the format took the default Locale when Utils was loaded; give it a comma Locale's symbols
        DecimalFormat format = (DecimalFormat) Utils.DOUBLE_VALUE_FORMAT;
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // German symbols use a comma as the decimal separator. The format is shared static state,
        // so the finally block restores it for other tests.
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMANY));
        try {
            FuelConsumptionRecordActivity record = fresh();
            type(record, Q, "40");
            type(record, U, "1,5");
            assertEquals("60", text(record, T));
            type(record, U, "1.5");
            // Both separators are accepted while the comma format is active.
            assertEquals("60", text(record, T));
            click(record, R.id.fc_btn_save);
            // A fresh record shows the saved unit cost written with the comma.
            assertEquals("1,5", text(fresh(), U));
        } finally {
            format.setDecimalFormatSymbols(symbols);
        }
    }
}
