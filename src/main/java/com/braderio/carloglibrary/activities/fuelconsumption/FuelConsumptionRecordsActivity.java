/*
 * Builds the records table in childOnCreate, which the base activity calls after initDAO and the
 * DAO's open. A header row comes first, then one row per DAO record in the order the DAO returns
 * them. Each row keeps its entity, and a tap sends it as Gson JSON to
 * FuelConsumptionRecordActivity with the edit flag. The menu's new-record item opens the same
 * screen with the new flag. While rows are added, the positive consumptions are summed and
 * counted, and their mean is written to fcr_avg.
 */
package com.braderio.carloglibrary.activities.fuelconsumption;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.gson.Gson;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;

/**
 * The fuel records: a row per record with number, date, quantity, consumption and cost, and the
 * average of the positive consumptions. A tapped row opens the record for editing.
 */
public class FuelConsumptionRecordsActivity extends AbstractCarLogDAOActivity {
    /**
     * Extra key under which a tapped row's record travels as JSON.
     */
    public static final String EXTRA_ENTITY = "com.braderio.extra_fuel_cons_entity";

    @Override
    protected void initDAO() {
        // The cast in childOnCreate relies on the DAO being a FuelConsumptionDAO.
        dao = new FuelConsumptionDAO(this);
    }

    @Override
    protected void childOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fuel_consumption_records);
        TableLayout tableLayout = (TableLayout) findViewById(R.id.fuel_consumption_records_table);
        // Column indices start at 0, so the date column takes the spare width.
        tableLayout.setColumnStretchable(1, true);

        TableRow header = new TableRow(this);
        for (int idRes : new int[] { R.string.fc_num, R.string.fc_date, R.string.fc_quantity,
                R.string.fc_consumption, R.string.fc_cost }) {
            addCell(header, getString(idRes), R.drawable.maintenance_header_shape);
        }
        tableLayout.addView(header);

        // The shown number is the row's position starting at 1, not the record id.
        int rowNumber = 1;
        int consumptions = 0;
        double consumptionSum = 0;
        for (FuelConsumptionEntity entity : ((FuelConsumptionDAO) dao).getAllFuelConsumptionRecords()) {
            FuelConsumptionRecordsTableRow row = new FuelConsumptionRecordsTableRow(this, entity);
            addCell(row, String.valueOf(rowNumber++), R.drawable.maintenance_records_border_shape);
            addCell(row, Utils.UI_DATE_FORMAT.format(entity.getDate().getTime()), R.drawable.maintenance_records_border_shape);
            addCell(row, Utils.formatDoubleValueForText(entity.getQuantity()), R.drawable.maintenance_records_border_shape);
            addCell(row, Utils.formatDoubleValueForText(entity.getConsumption()), R.drawable.maintenance_records_border_shape);
            addCell(row, Utils.formatDoubleValueForText(entity.getTotalPrice()), R.drawable.maintenance_records_border_shape);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent anIntent = new Intent(v.getContext(), FuelConsumptionRecordActivity.class);
                    // The entity is read from the tapped view, so each listener sends its own
                    // row's record.
                    anIntent.putExtra(EXTRA_ENTITY, new Gson().toJson(((FuelConsumptionRecordsTableRow) v).entity));
                    // The flags are passed as the string "true".
                    anIntent.putExtra(FuelConsumptionRecordActivity.EXTRA_EDIT, "true");
                    startActivity(anIntent);
                }
            });
            tableLayout.addView(row);
            // Records with a null, zero or negative consumption add a row but do not count toward
            // the average. For example, 8 and 6 give 14 / 2 = 7.
            if (entity.getConsumption() != null && entity.getConsumption() > 0) {
                consumptions++;
                consumptionSum += entity.getConsumption();
            }
        }
        // With no positive consumption, fcr_avg keeps whatever text the layout gives it.
        if (consumptions > 0) {
            ((TextView) findViewById(R.id.fcr_avg)).setText(Utils.formatDoubleValueForText(consumptionSum / consumptions));
        }
    }

    private void addCell(TableRow row, String text, int backgroundRes) {
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTextColor(Color.WHITE);
        // Text size is set in dip; the padding below is in pixels.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        cell.setBackgroundDrawable(getResources().getDrawable(backgroundRes));
        cell.setPadding(4, 4, 4, 4);
        row.addView(cell);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fuel_consumptions_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is left to the default handling.
        if (item.getItemId() == R.id.fcs_new_record) {
            Intent anIntent = new Intent(this, FuelConsumptionRecordActivity.class);
            anIntent.putExtra(FuelConsumptionRecordActivity.EXTRA_NEW, "true");
            startActivity(anIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A TableRow that carries its record for the click handler. */
    private static class FuelConsumptionRecordsTableRow extends TableRow {
        final FuelConsumptionEntity entity;

        FuelConsumptionRecordsTableRow(Context context, FuelConsumptionEntity entity) {
            super(context);
            this.entity = entity;
        }
    }
}
