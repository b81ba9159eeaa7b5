/*
 * Edits one maintenance record in a form. It either creates a new record or updates one passed in
 * the starting intent, fills the form from it, and keeps a table of its parts. On save it writes
 * the record through MaintenanceDAO, starts ExchangeDataTask and returns to
 * MaintenanceRecordsActivity. onCreate must run first: it binds the views, maps each category
 * label to its position, opens the DAO and picks the edit mode from the intent extras. The entity
 * field is shared state: adding or removing a part changes it at once and redraws the table from
 * it, while the text fields are copied into it only when save is pressed.
 */
package com.braderio.carloglibrary.activities.maintenance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.customview.DatePickerFragment;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenancePart;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;
import com.braderio.carloglibrary.webio.ExchangeDataTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MaintenanceRecordActivity extends FragmentActivity {

    public static final String EDIT_MODE_CREATE = "create";
    public static final String EDIT_MODE_UPDATE = "update";
    public static final String EXTRA_NEW = "com.braderio.carlog.maintenance_new";
    public static final String EXTRA_EDIT = "com.braderio.carlog.maintenance_edit";

    /**
     * Day.month.four-digit-year pattern, used both to show the stored date and to parse the shown
     * text back on save, so the two directions always agree.
     */
    public static final DateFormat MAINTENANCE_UI_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Colour given to the name and cost text of every generated part row.
     */
    int textColor = Color.WHITE;
    MaintenanceRecordEntity entity;
    /**
     * Maps each dropdown label to its index in the resource array, e.g. the first label to 0.
     * Saving turns the picked label back into a category through getByOrdinal, and onCreate
     * selects by ordinal, so both rely on the array order matching the MaintenanceCategory order.
     */
    Map<String, Integer> categoryItemsMap = new HashMap<String, Integer>(MaintenanceCategory.values().length);
    public TextView pickedDateText;
    RadioButton nowRadio;
    /**
     * Rows added by the latest populateParts call, so removeAllPartsOnUI can take out exactly
     * these rows and leave the rest of the table alone.
     */
    List<TableRow> partRowsList;
    /**
     * Stays null when the intent carries neither extra; save then neither creates nor updates.
     */
    private String editMode;
    private MaintenanceDAO dao;
    ScrollView scrollView;
    EditText partNameText;
    EditText partCostText;
    EditText subjectText;
    EditText totalCostText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance_record);
        scrollView = ((ScrollView) findViewById(R.id.mntr_scroll_view));
        pickedDateText = ((TextView) findViewById(R.id.maintenance_record_picked_date));
        partNameText = ((EditText) findViewById(R.id.mntr_optional_parts_new_part_name));
        partCostText = ((EditText) findViewById(R.id.mntr_optional_parts_new_part_cost));
        subjectText = ((EditText) findViewById(R.id.maintenance_record_subject));
        totalCostText = ((EditText) findViewById(R.id.mtr_et_record_total_cost));

        // Must run after subjectText and totalCostText are bound above, since it calls methods on
        // both.
        assignFocusOrdering();
        // Populate the temporary map
        String[] availableOptions = getResources().getStringArray(R.array.maintenance_record_category_dropdown_values);
        int i = 0;
        for (String option : availableOptions) {
            categoryItemsMap.put(option, i++);
        }

        // Opened here and again in onResume; onPause closes it.
        dao = new MaintenanceDAO(this);
        dao.open();

        Intent starterIntent = getIntent();

        // Init Spinner with categories
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.maintenance_record_category_dropdown_values,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        Spinner spinner = (Spinner) findViewById(R.id.maintenance_record_category_dropdown);
        spinner.setAdapter(adapter);

        ImageButton deleteButton = (ImageButton) findViewById(R.id.mntr_btn_delete);
        LinearLayout.LayoutParams deleteButtonLayoutParams = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
        nowRadio = (RadioButton) findViewById(R.id.maintenance_record_radio_now);

        // Create
        if (starterIntent.hasExtra(EXTRA_NEW)) {
            editMode = EDIT_MODE_CREATE;
            entity = new MaintenanceRecordEntity();
            deleteButtonLayoutParams.height = 0;
            nowRadio.setChecked(true);
        }

        // Update
        else if (starterIntent.hasExtra(EXTRA_EDIT)) {
            editMode = EDIT_MODE_UPDATE;
            // The record itself travels under a separate extra key; EXTRA_EDIT only selects the
            // mode.
            entity = (MaintenanceRecordEntity) starterIntent.getSerializableExtra("com.braderio.extra_mntr_entity");
            if (entity != null) {

                ((Spinner) findViewById(R.id.maintenance_record_category_dropdown)).setSelection(entity.getCategory()
                        .ordinal());

                ((EditText) findViewById(R.id.maintenance_record_labor_price)).setText(entity.getLaborPrice()
                        .toString());
                ((EditText) findViewById(R.id.maintenance_record_subject)).setText(entity.getSubject());
                ((EditText) findViewById(R.id.mtr_et_record_total_cost)).setText(entity.getTotalPrice().toString());
                // A stored record keeps its own date, so the pick option is checked and the
                // formatted date made visible instead of "now".
                RadioButton pickRadio = (RadioButton) findViewById(R.id.maintenance_record_radio_pick);
                pickRadio.setChecked(true);
                pickedDateText.setText(MAINTENANCE_UI_DATE_FORMAT.format(entity.getDate().getTime()));
                showPickedDateText(true);

                ((EditText) findViewById(R.id.maintenance_record_place)).setText(entity.getPlace());

                // No rows exist yet, so nothing is removed, and focus is left where it is.
                populateParts(false, false);
            }
            deleteButtonLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // Applied in both branches; with neither extra the button keeps its layout height.
        deleteButton.setLayoutParams(deleteButtonLayoutParams);
    }

    /**
     * From the subject field every arrow direction leads to the total-cost field, and left or up
     * from total cost leads back to the subject.
     */
    private void assignFocusOrdering() {
        subjectText.setNextFocusDownId(R.id.mtr_et_record_total_cost);
        subjectText.setNextFocusRightId(R.id.mtr_et_record_total_cost);
        subjectText.setNextFocusLeftId(R.id.mtr_et_record_total_cost);
        subjectText.setNextFocusUpId(R.id.mtr_et_record_total_cost);
        totalCostText.setNextFocusLeftId(R.id.maintenance_record_subject);
        totalCostText.setNextFocusUpId(R.id.maintenance_record_subject);
    }

    /**
     * Builds one row per part, holding the name, a spacer, the cost, a spacer and a minus icon,
     * and records each row in partRowsList. removeOld drops the previous rows first; rescroll
     * moves focus to the new-part name field. A null or empty parts list adds nothing and leaves
     * partRowsList unchanged.
     */
    private void populateParts(boolean rescroll, boolean removeOld) {
        TableLayout table = ((TableLayout) findViewById(R.id.mntr_parts_table));
        if (removeOld) {
            removeAllPartsOnUI();
        }
        if (entity.getPartsList() != null && !entity.getPartsList().isEmpty()) {
            partRowsList = new ArrayList<TableRow>();
            // One-based counter that names the view ids and limits the row count.
            int i = 1;
            try {
                for (final MaintenancePart part : entity.getPartsList()) {
                    TableRow partRow = new TableRow(getBaseContext());

                    TextView partNameView = new TextView(this);
                    // View ids are looked up by name from the generated R.id class
                    partNameView.setId(R.id.class.getDeclaredField("mntr_optional_part" + i).getInt(R.id.class));
                    partNameView.setText(part.getPartName());
                    partNameView.setTextColor(this.textColor);
                    partNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    partRow.addView(partNameView);

                    ImageView nameSpacer = new ImageView(this);
                    nameSpacer.setImageResource(R.drawable.blank_transparent);
                    partRow.addView(nameSpacer);

                    TextView partCostView = new TextView(this);
                    partCostView.setId(R.id.class.getDeclaredField("mntr_optional_part" + i + "_cost").getInt(
                            R.id.class));
                    // The cost is shown through the same formatter used for edit fields, so it
                    // matches the format of the input fields.
                    partCostView.setText(Utils.formatDoubleValueForEditText(part.getPartPrice()));
                    partCostView.setTextColor(this.textColor);
                    partCostView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    partRow.addView(partCostView);

                    ImageView costSpacer = new ImageView(this);
                    costSpacer.setImageResource(R.drawable.blank_transparent);
                    partRow.addView(costSpacer);

                    ImageView minusImage = new ImageView(this);
                    minusImage.setId(R.id.class.getDeclaredField("mntr_optional_part" + i + "_img").getInt(R.id.class));
                    minusImage.setImageResource(R.drawable.minus);
                    minusImage.setClickable(true);
                    // Each listener captures its own part, so a click removes exactly that part
                    // and then rebuilds the whole table from the entity.
                    minusImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.removePart(part);
                            populateParts(true, true);
                        }
                    });
                    partRow.addView(minusImage);

                    table.addView(partRow);
                    partRowsList.add(partRow);
                    // Stops after the tenth row, so at most ten parts are shown even when the
                    // entity holds more.
                    if (i == 10) {
                        break;
                    }
                    i++;
                }
                if (rescroll) {
                    partNameText.requestFocus();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only rows recorded in partRowsList are removed; before the first population the list is null
     * and nothing happens.
     */
    public void removeAllPartsOnUI() {
        TableLayout table = ((TableLayout) findViewById(R.id.mntr_parts_table));
        if (partRowsList != null) {
            for (TableRow row : partRowsList) {
                table.removeView(row);
            }
        }
    }

    /**
     * Acts only on the button that became checked. Pick opens the date picker, and "now" hides the
     * picked-date text.
     */
    public void onDateRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        if (R.id.maintenance_record_radio_pick == view.getId()) {
            if (checked) {
                summonDatePicker();
            }
        } else if (R.id.maintenance_record_radio_now == view.getId()) {
            if (checked) {
                showPickedDateText(false);
            }
        }
    }

    /**
     * Visibility is switched by setting the height to zero or to wrap-content; the view stays in
     * the layout.
     */
    private void showPickedDateText(boolean show) {
        ViewGroup.LayoutParams pickedDateTextParams = pickedDateText.getLayoutParams();
        if (show) {
            pickedDateTextParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            pickedDateTextParams.height = 0;
        }
        pickedDateText.setLayoutParams(pickedDateTextParams);
    }

    public void onPickedDateClick(View view) {
        summonDatePicker();
    }

    public void summonDatePicker() {
        // The picker gets both the date text view and the "now" button, so it works on them
        // directly.
        DialogFragment newFragment = new DatePickerFragment(pickedDateText, nowRadio);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RadioButton nowRadio = (RadioButton) findViewById(R.id.maintenance_record_radio_now);
        if (StringUtils.isNotEmpty(pickedDateText.getText()) && !nowRadio.isChecked()) {
            showPickedDateText(true);
        }
    }

    // +++++++++++++++++++++++ PARTS ++++++++++++++++++++++++++++

    public void OnExpandOptionalImageClick(View view) {

        // Expanding collapses the expand icon to 0 by 0, shows the collapse icon and gives the
        // parts section its natural height.
        ImageView expandOptionalImage = (ImageView) findViewById(R.id.maintenance_record_expand_optional);
        RelativeLayout.LayoutParams expandOptionalImageParams = (RelativeLayout.LayoutParams) expandOptionalImage.getLayoutParams();
        expandOptionalImageParams.height = 0;
        expandOptionalImageParams.width = 0;
        expandOptionalImage.setLayoutParams(expandOptionalImageParams);

        ImageView collapseOptionalImage = (ImageView) findViewById(R.id.maintenance_record_collapse_optional);
        RelativeLayout.LayoutParams collapseOptionalImageParams = (RelativeLayout.LayoutParams) collapseOptionalImage.getLayoutParams();
        collapseOptionalImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        collapseOptionalImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        collapseOptionalImage.setLayoutParams(collapseOptionalImageParams);

        RelativeLayout optionalPartsLayout = (RelativeLayout) findViewById(R.id.maintenance_record_parts_layout);
        RelativeLayout.LayoutParams optionalPartsLayoutParams = (RelativeLayout.LayoutParams) optionalPartsLayout.getLayoutParams();
        optionalPartsLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        optionalPartsLayout.setLayoutParams(optionalPartsLayoutParams);
    }

    public void OnCollapseOptionalImageClick(View view) {

        // Exact reverse of OnExpandOptionalImageClick: the parts section goes back to zero height.
        ImageView collapseOptionalImage = (ImageView) findViewById(R.id.maintenance_record_collapse_optional);
        RelativeLayout.LayoutParams collapseOptionalImageParams = (RelativeLayout.LayoutParams) collapseOptionalImage.getLayoutParams();
        collapseOptionalImageParams.height = 0;
        collapseOptionalImageParams.width = 0;
        collapseOptionalImage.setLayoutParams(collapseOptionalImageParams);

        ImageView expandOptionalImage = (ImageView) findViewById(R.id.maintenance_record_expand_optional);
        RelativeLayout.LayoutParams expandOptionalImageParams = (RelativeLayout.LayoutParams) expandOptionalImage.getLayoutParams();
        expandOptionalImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        expandOptionalImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        expandOptionalImage.setLayoutParams(expandOptionalImageParams);

        RelativeLayout optionalPartsLayout = (RelativeLayout) findViewById(R.id.maintenance_record_parts_layout);
        RelativeLayout.LayoutParams optionalPartsLayoutParams = (RelativeLayout.LayoutParams) optionalPartsLayout.getLayoutParams();
        optionalPartsLayoutParams.height = 0;
        optionalPartsLayout.setLayoutParams(optionalPartsLayoutParams);
    }

    public void OnAddPartClick(View v) {
        // A part needs a name. The cost is optional: when its field is empty, setPartPrice is
        // never called and the part keeps its default price.
        if (StringUtils.isNotEmpty(partNameText.getText().toString())) {
            MaintenancePart newPart = new MaintenancePart();
            newPart.setPartName(partNameText.getText().toString());
            if (StringUtils.isNotEmpty(partCostText.getText().toString())) {
                newPart.setPartPrice(Utils.getDoubleValueFromEditText(partCostText));
            }
            entity.addPart(newPart);
            // Rebuilds the table with the new part, then clears both inputs ready for the next
            // part.
            populateParts(true, true);
            // clear now
            partNameText.setText("");
            partCostText.setText("");
        } else {
            Utils.showPopup(getResources().getString(R.string.mntr_empty_part), v.getContext());
        }
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++ DATA CRUD
    // ++++++++++++++++++++++++++++++++++++++++++++++++++

    public void OnSaveButtonClick(View view) {
        populateMaintenanceRecordFromUI();
        if (EDIT_MODE_CREATE.equals(editMode)) {
            dao.createMaintenanceRecord(entity);
        } else if (EDIT_MODE_UPDATE.equals(editMode)) {
            dao.updateMaintenanceRecordEntity(entity);
        }
        // Synchronize with server
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        new ExchangeDataTask(this, sharedPreferences).execute();

        finish();
        goToMaintenanceRecords();
    }

    private void goToMaintenanceRecords() {
        Intent mntrIntent = new Intent(this, MaintenanceRecordsActivity.class);
        // With CLEAR_TOP, an existing records screen in the task is brought forward and the
        // activities above it are closed.
        mntrIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mntrIntent);
    }

    private void populateMaintenanceRecordFromUI() {
        // The selected label is mapped back to its index and then to a category, e.g. the label at
        // position 0 becomes getByOrdinal(0).
        entity.setCategory(MaintenanceCategory.getByOrdinal(categoryItemsMap.get(((Spinner) findViewById(R.id.maintenance_record_category_dropdown))
                .getSelectedItem().toString())));
        entity.setLaborPrice(Utils.getDoubleValueFromEditText(this, R.id.maintenance_record_labor_price));
        entity.setSubject(((EditText) findViewById(R.id.maintenance_record_subject)).getText().toString());
        entity.setTotalPrice(Utils.getDoubleValueFromEditText(this, R.id.mtr_et_record_total_cost));

        RadioButton nowRadio = (RadioButton) findViewById(R.id.maintenance_record_radio_now);
        boolean checked = nowRadio.isChecked();
        if (checked) {
            // "Now" means the moment of saving, not the moment the form was opened.
            entity.setDate(Calendar.getInstance());
        } else {
            // Starts at the current time, so if the picked text fails to parse, the record gets
            // the save time.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(MAINTENANCE_UI_DATE_FORMAT.parse(pickedDateText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            entity.setDate(calendar);
        }

        entity.setPlace(((EditText) findViewById(R.id.maintenance_record_place)).getText().toString());

        // Parts are added when he clicks the add button
    }

    /**
     * Leaves without saving, as the back key does.
     */
    public void OnCancelButtonClick(View view) {
        onBackPressed();
    }

    public void OnDeleteButtonClick(View view) {
        // Deletes the record passed in the starting intent, not the edited entity field. Unlike
        // save, it does not call finish or start the server exchange.
        MaintenanceRecordEntity entity = (MaintenanceRecordEntity) getIntent().getSerializableExtra(
                "com.braderio.extra_mntr_entity");
        dao.deleteMaintenanceRecord(entity);
        goToMaintenanceRecords();
    }

    @Override
    protected void onResume() {
        // Reopens the DAO closed in onPause before the activity becomes active again.
        dao.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
        dao.close();
        super.onPause();
    }
}
