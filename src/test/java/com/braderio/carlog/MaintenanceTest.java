/*
 * Runs the maintenance record screens and DAO end to end. The UI tests drive
 * MaintenanceRecordActivity through the Screens helpers, follow the list screen it starts on save
 * or delete, and read the list table to see what was stored. The last test seeds a record with
 * TestRecords and works on it through MaintenanceDAO alone. Each UI step depends on the one before
 * it, because a saved or deleted record only shows once next has built the screen that the
 * previous one started.
 */
package com.braderio.carlog;

import static com.braderio.carlog.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordsActivity;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenancePart;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /**
     * Fills the new-part name and cost fields and presses the plus image; click idles the main
     * looper, so the added part or the refusal popup is in place when this returns.
     */
    private static void addPart(MaintenanceRecordActivity a, String name, String cost) {
        type(a, R.id.mntr_optional_parts_new_part_name, name);
        type(a, R.id.mntr_optional_parts_new_part_cost, cost);
        click(a, R.id.mntr_optional_parts_plus_image);
    }

    /**
     * Child 0 of the table is the header row, hence the minus one, so a table holding only its
     * header gives 0.
     */
    private static int rows(MaintenanceRecordsActivity list) {
        return ((TableLayout) list.findViewById(R.id.maintenance_records_table)).getChildCount() - 1;
    }

    /**
     * Row 0 is the header, so callers pass 1 for the first record; the click must start a
     * MaintenanceRecordActivity, which next asserts and then builds.
     */
    private static MaintenanceRecordActivity tapRow(MaintenanceRecordsActivity list, int row) {
        ((TableLayout) list.findViewById(R.id.maintenance_records_table)).getChildAt(row).performClick();
        return next(list, MaintenanceRecordActivity.class);
    }

    @Test
    public void newRecordWithTwoPartsIsListedEditedAndDeleted() {
        MaintenanceRecordActivity record = open(MaintenanceRecordActivity.class, MaintenanceRecordActivity.EXTRA_NEW);
        type(record, R.id.maintenance_record_subject, "Oil change");
        type(record, R.id.mtr_et_record_total_cost, "120.5");
        addPart(record, "Filter", "15");
        addPart(record, "Oil", "40");
        click(record, R.id.mntr_btn_save);

        // Saving starts the records list, and next builds it from the started intent, so its table
        // shows what is in the database.
        MaintenanceRecordsActivity list = next(record, MaintenanceRecordsActivity.class);
        assertEquals(1, rows(list));
        // row reads the cells after number and date: here the subject and the total cost as typed.
        assertEquals("Oil change|120.5", row(list, R.id.maintenance_records_table, 1));

        record = tapRow(list, 1);
        // The two added parts come back in the first and second optional part rows, in the order
        // they were added.
        assertEquals("Filter 15 Oil 40", text(record, R.id.mntr_optional_part1) + " "
                + text(record, R.id.mntr_optional_part1_cost) + " " + text(record, R.id.mntr_optional_part2) + " "
                + text(record, R.id.mntr_optional_part2_cost));
        type(record, R.id.maintenance_record_subject, "Oil and filter");
        click(record, R.id.mntr_btn_save);
        list = next(record, MaintenanceRecordsActivity.class);
        // There is still one row after the second save, so saving an opened record changes it
        // rather than adding another.
        assertEquals(1, rows(list));
        assertEquals("Oil and filter|120.5", row(list, R.id.maintenance_records_table, 1));

        record = tapRow(list, 1);
        assertEquals("Oil", text(record, R.id.mntr_optional_part2));
        click(record, R.id.mntr_btn_delete);
        // Deleting also starts the list screen, which must now hold only its header.
        assertEquals(0, rows(next(record, MaintenanceRecordsActivity.class)));
    }

    @Test
    public void partWithoutNameIsRefusedWithPopup() {
        MaintenanceRecordActivity record = open(MaintenanceRecordActivity.class, MaintenanceRecordActivity.EXTRA_NEW);
        // An empty name with a cost of 15.
        addPart(record, "", "15");
        assertEquals(record.getString(R.string.mntr_empty_part), ShadowToast.getTextOfLatestToast());
        assertEquals(null, record.findViewById(R.id.mntr_optional_part1));
        // The cost field keeps its text when the part is refused.
        assertEquals("15", text(record, R.id.mntr_optional_parts_new_part_cost));
    }

    @Test
    public void pickedDateIsSavedAndACancelledPickKeepsNow() {
        MaintenanceRecordActivity record = open(MaintenanceRecordActivity.class, MaintenanceRecordActivity.EXTRA_NEW);
        click(record, R.id.maintenance_record_radio_pick);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the date shown is 05.05.2013.
        picker.updateDate(2013, 4, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the date-set callback has updated the picked-date field before
        // it is read.
        idle();
        assertEquals("05.05.2013", text(record, R.id.maintenance_record_picked_date));
        type(record, R.id.maintenance_record_subject, "Tyres");
        type(record, R.id.mtr_et_record_total_cost, "200");
        click(record, R.id.mntr_btn_save);
        TableRow row = (TableRow) ((TableLayout) next(record, MaintenanceRecordsActivity.class)
                .findViewById(R.id.maintenance_records_table)).getChildAt(1);
        // Cell 1 of a list row holds the date, which row skips.
        assertEquals("05.05.2013", ((TextView) row.getChildAt(1)).getText().toString());

        record = open(MaintenanceRecordActivity.class, MaintenanceRecordActivity.EXTRA_NEW);
        click(record, R.id.maintenance_record_radio_pick);
        // Cancels the picker instead of confirming it.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(((RadioButton) record.findViewById(R.id.maintenance_record_radio_now)).isChecked());
    }

    @Test
    public void partsOfAnUpdatedRecordCanBeChangedAndGoWithTheRecordLoadedById() throws Exception {
        // Seeds a Repair record with total 100, labor 50 and one part priced 20.
        MaintenanceRecordEntity entity = TestRecords.maintenance("2013-05-04", MaintenanceCategory.Repair, 100, 50, 20);
        MaintenanceDAO dao = new MaintenanceDAO(RuntimeEnvironment.getApplication());
        dao.open();
        // The seeded record is written again through the update method before its first part is
        // changed.
        dao.updateMaintenanceRecordEntity(entity);
        MaintenancePart part = entity.getPartsList().get(0);
        part.setPartPrice(25.0);
        dao.updateMaintenancePart(part);
        // The part price read back from the database for this record is the updated 25, not the
        // seeded 20.
        assertEquals(25.0, dao.getMaintenancePartRecords(entity).get(0).getPartPrice(), 0);
        dao.deleteMaintenanceRecord(dao.loadEntityById(entity.getId()));
        // Once the record loaded by id is deleted, no parts remain for it, so deleting a record
        // takes its parts with it.
        assertTrue(dao.getMaintenancePartRecords(entity).isEmpty());
        dao.close();
    }
}
