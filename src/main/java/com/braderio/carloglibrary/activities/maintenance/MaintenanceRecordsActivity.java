/*
 * Shows the maintenance records in a scrollable table. The header row holds the number, date,
 * subject and cost columns, and each record gets one row under it. onCreate builds the table from
 * a JSON list saved in the instance state or, if there is none, from the DAO. onSaveInstanceState
 * writes the loaded list back as JSON so the next creation can reuse it. Tapping a row opens
 * MaintenanceRecordActivity in edit mode with that row's entity, and the menu item opens it to
 * create a new record. The DAO is opened in onCreate and onResume and closed in onPause.
 */
package com.braderio.carloglibrary.activities.maintenance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceRecordsActivity extends ActionBarActivity {
    /**
     * Extra key under which a clicked row's entity is handed to MaintenanceRecordActivity.
     */
    public static final String EXTRA_ENTITY = "com.braderio.extra_mntr_entity";
    /**
     * Sent as the caller-activity extra when a row is clicked.
     */
    public static final String ACTIVITY_INTENT = "maintenance_record";
    private static final String LOADED_RECORDS_KEY = "loaded_records";
    TableLayout tableLayout;
    private MaintenanceDAO dao;
    /**
     * The records currently drawn as rows; null until onCreate assigns it, and saved as JSON in
     * onSaveInstanceState.
     */
    List<MaintenanceRecordEntity> recordList;

    static Integer headerTextColor = Color.WHITE;
    /**
     * Data rows are numbered from 1, so the header's id 0 never equals a record row's id.
     */
    static final Integer COLUMN_HEADER_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView myView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.maintenance_records, null);
        myView.setBackgroundColor(Color.BLACK);
        tableLayout = (TableLayout) myView.findViewById(R.id.maintenance_records_table);
        tableLayout.setBackgroundColor(Color.BLACK);
        tableLayout.setScrollContainer(true);
        drawColumnHeader(tableLayout);

        dao = new MaintenanceDAO(this);
        // Opened here because the query below runs in onCreate, before onResume opens it again.
        dao.open();

        // Restore the records loaded before a configuration change instead of querying again
        if (savedInstanceState != null) {
            Serializable serializableRecords = savedInstanceState.getSerializable(LOADED_RECORDS_KEY);
            if (serializableRecords != null) {
                // The stored value is the JSON String written in onSaveInstanceState, so toString
                // returns that text unchanged.
                String serializedRecords = serializableRecords.toString();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MaintenanceRecordEntity objects rather than generic maps.
                Type listType = new TypeToken<ArrayList<MaintenanceRecordEntity>>() {
                }.getType();
                recordList = new Gson().fromJson(serializedRecords, listType);
            }
        }

        // Reached on a first launch, when no records were saved, or when the saved JSON was
        // "null", which Gson turns back into null. After a recreation the rows come from the saved
        // list, not from a new query.
        if (recordList == null) {
            recordList = dao.getAllMaintenanceRecords();
        }
        // Numbering starts at 1, so the first record shows "1". An empty list leaves only the
        // header row.
        int rowNumber = 1;
        for (MaintenanceRecordEntity entity: recordList) {
            addRowFromRecord(rowNumber, tableLayout, entity);
            rowNumber++;
        }
        // Called after all rows are added, so the view is shown fully built.
        setContentView(myView);
    }

    /**
     * The header labels are added in the same order as the cells in addRowFromRecord, so each
     * label sits over its column. Column 2 (subject) may stretch into spare width and shrink when
     * the table is too wide.
     */
    private void drawColumnHeader(TableLayout tableLayout) {
        TableRow row = new TableRow(this);
        row.setId(COLUMN_HEADER_ID);
        drawHeaderColumn(row, R.string.maintenance_num);
        drawHeaderColumn(row, R.string.maintenance_date);
        drawHeaderColumn(row, R.string.maintenance_subject);
        drawHeaderColumn(row, R.string.maintenance_cost);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        tableLayout.setColumnStretchable(2, true);
        tableLayout.setColumnShrinkable(2, true);
        tableLayout.addView(row);
    }

    /**
     * Builds one header cell: it takes the text from a string resource, draws it on the header
     * shape and uses white 20dp text.
     */
    private void drawHeaderColumn(TableRow row, int idRes) {
        TextView label = new TextView(this);
        label.setText(idRes);
        label.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_header_shape));
        label.setTextColor(headerTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        label.setPadding(4, 4, 4, 4);
        label.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
        row.addView(label);
    }

    /**
     * num is both the visible position and the id of the row and of all four of its cells, so ids
     * repeat inside a row. The row object keeps the entity, so the click listener can read it back
     * from the clicked view.
     */
    private void addRowFromRecord(int num, TableLayout tableLayout, MaintenanceRecordEntity entity) {
        MaintenanceRecordsTableRow tableRow = new MaintenanceRecordsTableRow(this, entity);
        tableRow.setId(num);
        final int width = TableRow.LayoutParams.MATCH_PARENT;
        final int height = TableRow.LayoutParams.MATCH_PARENT;
        final int textSize = 18;
        final int textColor = Color.WHITE;
        final int visibility = TextView.VISIBLE;

        TextView recordColumn = new TextView(this);
        recordColumn.setId(num);
        recordColumn.setText(num + "");
        recordColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        recordColumn.setVisibility(visibility);
        recordColumn.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_records_border_shape));
        recordColumn.setTextColor(textColor);
        recordColumn.setPadding(4, 4, 4, 4);
        recordColumn.setLayoutParams(new TableRow.LayoutParams(width, height));
        tableRow.addView(recordColumn);

        // Day and month are padded to two digits: day 5 of month 3 shows as "05.03." followed by
        // the four-digit year.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        TextView dateColumn = new TextView(this);
        dateColumn.setId(num);
        dateColumn.setText(df.format(entity.getDate().getTime()));
        dateColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        dateColumn.setVisibility(visibility);
        dateColumn.setTextColor(textColor);
        dateColumn.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_records_border_shape));
        dateColumn.setPadding(4, 4, 4, 4);
        dateColumn.setLayoutParams(new TableRow.LayoutParams(width, height));
        tableRow.addView(dateColumn);

        TextView subjectColumn = new TextView(this);
        subjectColumn.setId(num);
        subjectColumn.setText(entity.getSubject());
        subjectColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        subjectColumn.setVisibility(visibility);
        subjectColumn.setTextColor(textColor);
        subjectColumn.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_records_border_shape));
        subjectColumn.setPadding(4, 4, 4, 4);
        subjectColumn.setLayoutParams(new TableRow.LayoutParams(width, height));
        tableRow.addView(subjectColumn);

        TextView priceColumn = new TextView(this);
        priceColumn.setId(num);
        priceColumn.setText(Utils.formatDoubleValueForText(entity.getTotalPrice()));
        priceColumn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        priceColumn.setVisibility(visibility);
        priceColumn.setTextColor(textColor);
        priceColumn.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance_records_border_shape));
        priceColumn.setPadding(4, 4, 4, 4);
        priceColumn.setLayoutParams(new TableRow.LayoutParams(width, height));
        tableRow.addView(priceColumn);

        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        // Captured so the anonymous listener can start the activity on this instance.
        final MaintenanceRecordsActivity activity = this;
        tableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is only set on MaintenanceRecordsTableRow
                // instances.
                MaintenanceRecordsTableRow clickedRow = (MaintenanceRecordsTableRow) v;
                MaintenanceRecordEntity entity = clickedRow.getEntity();

                Intent anIntent = new Intent(v.getContext(), MaintenanceRecordActivity.class);
                anIntent.putExtra(EXTRA_ENTITY, entity);
                // The edit flag is sent as the string "true", not as a boolean extra.
                anIntent.putExtra("com.braderio.carlog.maintenance_edit", "true");
                anIntent.putExtra("com.braderio.carlog.caller_activity_param", ACTIVITY_INTENT);
                activity.startActivity(anIntent);
            }
        });
        tableLayout.addView(tableRow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the DAO that onPause closed, keeping open and close paired across pause and
        // resume.
        dao.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dao.close();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the list as a JSON String, which is Serializable, so putSerializable accepts it
        // and onCreate can parse it back.
        String serializedRecords = new Gson().toJson(recordList);
        outState.putSerializable(LOADED_RECORDS_KEY, serializedRecords);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.maintenance_records_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the new-record item is handled here; every other item id goes to the superclass,
        // and its result is returned.
        if (item.getItemId() == R.id.mrs_new_record) {
            Intent anIntent = new Intent(this, MaintenanceRecordActivity.class);
            anIntent.putExtra("com.braderio.carlog.maintenance_new", "true");
            startActivity(anIntent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A TableRow that keeps a reference to the entity it displays, so a click can recover the
     * record from the view alone.
     */
    private static class MaintenanceRecordsTableRow extends TableRow {

        MaintenanceRecordEntity entity;

        public MaintenanceRecordsTableRow(Context context, MaintenanceRecordEntity entity) {
            super(context);
            this.entity = entity;
        }

        public MaintenanceRecordEntity getEntity() {
            return entity;
        }
    }

}
