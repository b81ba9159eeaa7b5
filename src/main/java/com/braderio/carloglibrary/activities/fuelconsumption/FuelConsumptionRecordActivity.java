/*
 * Runs an Android screen for entering or editing one fuel fill-up. onCreate picks create or update
 * mode from which intent extra is present. It fills the form from saved preferences or from an
 * entity parsed from JSON. Three text watchers keep quantity, unit cost and total cost linked,
 * deriving one from the other two, and they share disabled flags that lock whichever field is
 * being derived. Consumption is recomputed through Utils.countFuelConsumption. Saving writes the
 * entity through the DAO, which is opened in onCreate and onResume and closed in onPause, then
 * starts ExchangeDataTask and returns to the records list.
 */
package com.braderio.carloglibrary.activities.fuelconsumption;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.customview.DatePickerFragment;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.webio.ExchangeDataTask;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Fuel consumption entry activity.<br>
 */
public class FuelConsumptionRecordActivity extends FragmentActivity {

	/**
	 * Preference key holding the int index passed to ConsumptionUnits.getByKey; 0 is used when the
	 * key is absent.
	 */
	public static final String PREFERENCES_CONSUMPTION_UNITS = "consumptionUnits";

	/**
	 * Preference key where a created record's mileage is stored as a string, then read back as the
	 * previous mileage of the next new record.
	 */
	public static final String PREFERENCES_PREVIOUS_MILEAGE = "previousMileage";

	/**
	 * Preference key holding the last positive unit price as a string, prefilled into the unit
	 * cost field of the next new record.
	 */
	public static final String PREFERENCES_FUEL_PRICE = "fuelPrice";

	/**
	 * Only the presence of this extra or EXTRA_EDIT decides the mode; their values are never read.
	 * Edit mode also expects the entity JSON under "com.braderio.extra_fuel_cons_entity".
	 */
	public static final String EXTRA_NEW = "com.braderio.carlog.fc_new";
	
	public static final String EXTRA_EDIT = "com.braderio.carlog.fc_edit";

	public static final String EDIT_MODE_CREATE = "create";

	public static final String EDIT_MODE_UPDATE = "update";
	/**
	 * Set in onCreate; it stays null when the intent carries neither extra, and then saving
	 * neither creates nor updates.
	 */
	private String editMode;

	private SharedPreferences sharedPreferences;

	/**
	 * Replaced in onCreate by the value stored in preferences.
	 */
	ConsumptionUnits consumptionUnits = ConsumptionUnits.liters_per_100_km;

	public TextView pickedDateText, consumptionText;

	public EditText previousMileageText, mileageText, quantityText, unitCostText, totalCostText;

	private TextView quantityLabel, mileageLabel, previousMileageLabel, consumptionLabel;

	RadioButton nowRadio;

	FuelConsumptionEntity entity;

	private FuelConsumptionDAO dao;

	/**
	 * The three flags mark a cost field as locked because it is being derived. A beforeTextChanged
	 * callback sets a flag so that onTextChanged does not overwrite that field; afterTextChanged
	 * clears the flags once the edited field reads zero.
	 */
	public Boolean quantityTextDisabled = false;

	public Boolean unitCostTextDisabled = false;

	public Boolean totalCostTextDisabled = false;

	/**
	 * Kept as fields so that code setting a text can detach the target field's watcher and
	 * reattach it afterwards, which avoids recursive callbacks.
	 */
	TextWatcher mileageTextWatcher, quantityTextWatcher, costTextWatcher, unitCostTextWatcher;

	ScrollView scrollView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_consumption_record);

		// The views must be looked up first, because labels, focus order and listeners all use
		// them.
		initVariables();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Units are read before the labels and the entity depend on them.
		consumptionUnits = ConsumptionUnits.getByKey(sharedPreferences.getInt(PREFERENCES_CONSUMPTION_UNITS, 0));

		initConsumptionRelatedLabels();

		assignFocusOrdering();

		// Listeners are attached before the prefill below, so each prefill setText passes through
		// the watchers and may recompute linked fields and consumption.
		initTextListeners();

		// Opened here and again in onResume; onPause closes it.
		dao = new FuelConsumptionDAO(this);
		dao.open();

		final Intent intent = getIntent();
		final ImageButton deleteButton = (ImageButton) findViewById(R.id.fc_btn_delete);
		final LinearLayout.LayoutParams deleteButtonLayoutParams = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
		if (intent.hasExtra(EXTRA_NEW)) {
			editMode = EDIT_MODE_CREATE;
			entity = new FuelConsumptionEntity();
			nowRadio.setChecked(true);

			// Only positive stored values are prefilled, so a zero or absent preference leaves the
			// field blank.
			Double fuelPrice = Utils.readDoubleFromSharedPreferences(sharedPreferences, PREFERENCES_FUEL_PRICE);
			if (null != fuelPrice && fuelPrice > 0) {
				entity.setUnitPrice(fuelPrice);
				unitCostText.setText(Utils.formatDoubleValueForEditText(entity.getUnitPrice()));
			}
			Double previousMileage = Utils.readDoubleFromSharedPreferences(sharedPreferences, PREFERENCES_PREVIOUS_MILEAGE);
			if (null != previousMileage && previousMileage > 0) {
				entity.setPreviousMileage(previousMileage);
				previousMileageText.setText(Utils.formatDoubleValueForEditText(entity.getPreviousMileage()));
			}

			// A height of 0 hides the delete button, since a new record has nothing to delete.
			deleteButtonLayoutParams.height=0;
		} else if (intent.hasExtra(EXTRA_EDIT)) {
			final RadioButton pickRadio;
			editMode = EDIT_MODE_UPDATE;
			// Parsed from JSON in the intent; if the result is null, the form fields stay blank.
			entity = deserializeEntityFromIntent(intent);
			if (null != entity) {
				quantityText.setText(Utils.formatDoubleValueForEditText(entity.getQuantity()));
				totalCostText.setText(Utils.formatDoubleValueForEditText(entity.getTotalPrice()));
				unitCostText.setText(Utils.formatDoubleValueForEditText(entity.getUnitPrice()));
				previousMileageText.setText(Utils.formatDoubleValueForEditText(entity.getPreviousMileage()));
				mileageText.setText(Utils.formatDoubleValueForEditText(entity.getMileage()));
				// Set after the input fields, so the stored consumption replaces whatever the
				// watchers computed while those fields were being filled.
				consumptionText.setText(Utils.formatDoubleValueForEditText(entity.getConsumption()));
				pickRadio = (RadioButton) findViewById(R.id.fc_record_radio_pick);
				pickRadio.setChecked(true);
				// An edited record keeps its own date, so the pick option is selected and the date
				// text is shown.
				pickedDateText.setText(Utils.UI_DATE_FORMAT.format(entity.getDate().getTime()));
				showPickedDateText(true);
			}
			deleteButtonLayoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		if (null != entity) {
			entity.setConsumptionUnits(consumptionUnits);
		}
		// The changed height only takes effect once the params are set back on the view.
		deleteButton.setLayoutParams(deleteButtonLayoutParams);
	}

	private void initVariables() {
		scrollView = (ScrollView) findViewById(R.id.fc_scroll_view);
		pickedDateText = (TextView) findViewById(R.id.fc_record_picked_date);
		previousMileageText = (EditText) findViewById(R.id.fc_et_record_previous_mileage);
		mileageText = (EditText) findViewById(R.id.fc_et_record_mileage);
		quantityText = (EditText) findViewById(R.id.fc_et_quantity);
		consumptionText = (TextView) findViewById(R.id.fc_et_record_consumption);
		unitCostText = (EditText) findViewById(R.id.fc_et_unit_cost);
		totalCostText = (EditText) findViewById(R.id.fc_et_record_total_cost);
		nowRadio = (RadioButton) findViewById(R.id.fc_record_radio_now);
		quantityLabel = (TextView) findViewById(R.id.fc_quantity_label);
		mileageLabel = (TextView) findViewById(R.id.fc_record_mileage_label);
		previousMileageLabel = (TextView) findViewById(R.id.fc_record_previous_mileage_label);
		consumptionLabel = (TextView) findViewById(R.id.fc_record_consumption_label);
	}

	/**
	 * Units other than these two leave the labels as the layout defines them.
	 */
	private void initConsumptionRelatedLabels() {
		final Resources res = getResources();
		if (ConsumptionUnits.liters_per_100_km.equals(consumptionUnits)) {
			quantityLabel.setText(String.format(res.getString(R.string.fc_record_quantity), res.getString(R.string.fc_record_liters)));
			mileageLabel.setText(String.format(res.getString(R.string.fc_record_mileage), res.getString(R.string.fc_record_kms)));
			previousMileageLabel.setText(String.format(res.getString(R.string.fc_record_previous_mileage), res.getString(R.string.fc_record_kms)));
			consumptionLabel.setText(String.format(res.getString(R.string.fc_record_consumption), res.getString(R.string.fc_record_l_per_100_km)));
		} else if (ConsumptionUnits.miles_per_gallon.equals(consumptionUnits)) {
			quantityLabel.setText(String.format(res.getString(R.string.fc_record_quantity), res.getString(R.string.fc_record_gallons)));
			mileageLabel.setText(String.format(res.getString(R.string.fc_record_mileage), res.getString(R.string.fc_record_miles)));
			previousMileageLabel.setText(String.format(res.getString(R.string.fc_record_previous_mileage), res.getString(R.string.fc_record_miles)));
			consumptionLabel.setText(String.format(res.getString(R.string.fc_record_consumption), res.getString(R.string.fc_record_mpg)));
		}
	}

	private void initTextListeners() {
		mileageTextWatcher = new OnMileageTextListener();
		quantityTextWatcher = new OnQuantityTextListener();
		costTextWatcher = new OnTotalCostTextListener();
		unitCostTextWatcher = new OnUnitCostTextListener();

		// Both mileage fields share one watcher, because a change to either one only triggers a
		// consumption recount.
		previousMileageText.addTextChangedListener(mileageTextWatcher);
		mileageText.addTextChangedListener(mileageTextWatcher);
		quantityText.addTextChangedListener(quantityTextWatcher);
		unitCostText.addTextChangedListener(unitCostTextWatcher);
		totalCostText.addTextChangedListener(costTextWatcher);
	}

	/**
	 * Focus moves quantity, then unit cost, then total cost, then mileage, by both the down and
	 * the right keys, and back by up and left.
	 */
	private void assignFocusOrdering() {
		quantityText.setNextFocusDownId(R.id.fc_et_unit_cost);
		quantityText.setNextFocusRightId(R.id.fc_et_unit_cost);
		unitCostText.setNextFocusDownId(R.id.fc_et_record_total_cost);
		unitCostText.setNextFocusRightId(R.id.fc_et_record_total_cost);
		unitCostText.setNextFocusLeftId(R.id.fc_et_quantity);
		unitCostText.setNextFocusUpId(R.id.fc_et_quantity);
		totalCostText.setNextFocusLeftId(R.id.fc_et_unit_cost);
		totalCostText.setNextFocusUpId(R.id.fc_et_unit_cost);
		totalCostText.setNextFocusDownId(R.id.fc_et_record_mileage);
		totalCostText.setNextFocusRightId(R.id.fc_et_record_mileage);
	}

	private void setEditTextEnabled(EditText editText, Boolean enabled) {
		editText.setEnabled(enabled);
	}

	/**
	 * Calculate fuel consumption with respect to units used.
	 */
	private void countFuelConsumption() {
		// Nothing happens unless all three inputs are non-empty; in that case the previous
		// consumption text stays on screen.
		if (StringUtils.isNotEmpty(quantityText.getText().toString()) && StringUtils.isNotEmpty(mileageText.getText().toString())
				&& StringUtils.isNotEmpty(previousMileageText.getText().toString())) {
			Double quantity = Utils.getDoubleValueFromEditText(quantityText);
			Double previousMileage = Utils.getDoubleValueFromEditText(previousMileageText);
			Double mileage = Utils.getDoubleValueFromEditText(mileageText);
			// A null result clears the display rather than leaving a stale value.
			Double consumption = Utils.countFuelConsumption(quantity, previousMileage, mileage, consumptionUnits);
			if (null != consumption) {
				consumptionText.setText(Utils.formatDoubleValueForEditText(consumption));
			} else {
				consumptionText.setText("");
			}
			consumptionText.invalidate();
		}
	}

	/**
	 * Show or hide date picker.
	 */
	public void onDateRadioButtonClicked(View view) {
		// The pick option opens the date picker, and the now option hides the picked date text;
		// unchecking either does nothing.
		boolean checked = ((RadioButton) view).isChecked();
		if (R.id.fc_record_radio_pick == view.getId()) {
			if (checked) {
				summonDatePicker();
			}
		} else if (R.id.fc_record_radio_now == view.getId()) {
			if (checked) {
				showPickedDateText(false);
			}
		}
	}

	/**
	 * Shown or hidden by setting the height to WRAP_CONTENT or 0, so the view stays in the layout
	 * either way.
	 */
	private void showPickedDateText(boolean isVisible) {
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickedDateText.getLayoutParams();
		if (isVisible) {
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.height = 0;
		}
		pickedDateText.setLayoutParams(layoutParams);
	}

	public void onPickedDateClick(View view) {
		summonDatePicker();
	}
	
	public void summonDatePicker(){
		// The fragment receives the date text and the now radio so that it can update them itself.
		DialogFragment newFragment = new DatePickerFragment(pickedDateText, nowRadio);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After a configuration change, the picked date is shown again if one is set and the now
		// option is not selected.
		RadioButton nowRadio = (RadioButton) findViewById(R.id.fc_record_radio_now);
		if (StringUtils.isNotEmpty(pickedDateText.getText()) && !nowRadio.isChecked()) {
			showPickedDateText(true);
		}
	}

	/**
	 * The extra is turned into a String with toString and then parsed by Gson into a new entity.
	 */
	public FuelConsumptionEntity deserializeEntityFromIntent(Intent intent){
		final Gson g = new Gson();
		return g.fromJson(intent.getSerializableExtra("com.braderio.extra_fuel_cons_entity")
				.toString(), FuelConsumptionEntity.class);
	}
	
	public void OnSaveButtonClick(View view) {
		// Consumption is recounted first because populate reads it back from the consumption text
		// view, which keeps it in step with the current inputs.
		countFuelConsumption();
		populateFuelConsumptionRecordFromUI(entity);
		if (EDIT_MODE_CREATE.equals(editMode)) {
			
			dao.createFuelConsumptionEntity(entity);
			
			// These values are remembered only in create mode. For example, saving mileage 12500
			// prefills 12500 as the previous mileage on the next new record.
			if (entity.getUnitPrice() != null && entity.getUnitPrice() > 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREFERENCES_FUEL_PRICE, entity.getUnitPrice().toString());
				editor.commit();
			}
			if (entity.getMileage() != null && entity.getMileage() > 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PREFERENCES_PREVIOUS_MILEAGE, entity.getMileage().toString());
				editor.commit();
			}
		} else if (EDIT_MODE_UPDATE.equals(editMode)) {
			dao.updateFuelConsumptionEntity(entity);
		}

		// The background exchange starts only after the local write.
		new ExchangeDataTask(this, sharedPreferences).execute();

		// This screen is finished and the records list is opened.
		finish();
		goToFuelConsumptionRecords();
	}

	private void goToFuelConsumptionRecords() {
		final Intent intent = new Intent(this, FuelConsumptionRecordsActivity.class);
		// CLEAR_TOP reuses a records activity already in the task and removes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Fields are read by resource id, and the car id is always set to CarDAO.USER_CAR_ID.
	 */
	private void populateFuelConsumptionRecordFromUI(FuelConsumptionEntity entity) {
		entity.setCarId(CarDAO.USER_CAR_ID);
		entity.setQuantity(Utils.getDoubleValueFromEditText(this, R.id.fc_et_quantity));
		entity.setTotalPrice(Utils.getDoubleValueFromEditText(this, R.id.fc_et_record_total_cost));
		entity.setUnitPrice(Utils.getDoubleValueFromEditText(this, R.id.fc_et_unit_cost));
		entity.setMileage(Utils.getDoubleValueFromEditText(this, R.id.fc_et_record_mileage));
		entity.setPreviousMileage(Utils.getDoubleValueFromEditText(this, R.id.fc_et_record_previous_mileage));
		entity.setConsumption(Utils.getDoubleValueFromTextView(this, R.id.fc_et_record_consumption));
		final RadioButton nowRadio = (RadioButton) findViewById(R.id.fc_record_radio_now);
		final Boolean isNow = nowRadio.isChecked();
		final Calendar c = Calendar.getInstance();
		// With now selected, the current time is used. Otherwise the picked text is parsed; on a
		// ParseException the stack trace is printed and c keeps the current time.
		if (isNow) {
			entity.setDate(c);
		} else {
			try {
				c.setTime(Utils.UI_DATE_FORMAT.parse(pickedDateText.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			entity.setDate(c);
		}
	}

	public void OnCancelButtonClick(View view) {
		onBackPressed();
	}
	
	public void OnDeleteButtonClick(View view) {
		final Intent intent = getIntent();
		// The record is deserialized again from the intent, so the delete uses the record as it
		// was opened, not the edited fields.
		final FuelConsumptionEntity entity = deserializeEntityFromIntent(intent);
		dao.deleteFuelConsumptionEntity(entity);

		goToFuelConsumptionRecords();
	}

	@Override
	protected void onResume() {
		// The DAO is reopened each time the screen returns, pairing with the close in onPause.
		dao.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		dao.close();
		super.onPause();
	}

	/**
	 * Each change to either mileage field triggers a consumption recount.
	 */
	public class OnMileageTextListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			countFuelConsumption();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public class OnTotalCostTextListener implements TextWatcher {

		/**
		 * If unit cost is set and quantity reads zero, quantity becomes the derived field and is
		 * locked. If quantity is set and unit cost reads zero, unit cost is locked instead.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (Utils.getDblFromTxtNullToZero(unitCostText) > 0 && Utils.getDblFromTxtNullToZero(quantityText) == 0) {
				setEditTextEnabled(quantityText, false);
				quantityTextDisabled = true;
			} else if (Utils.getDblFromTxtNullToZero(unitCostText) == 0 && Utils.getDblFromTxtNullToZero(quantityText) > 0) {
				setEditTextEnabled(unitCostText, false);
				unitCostTextDisabled = true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Quantity is derived as total divided by unit cost when unit cost is filled and not
			// locked; for example, total 50 and unit cost 1.25 give 40. DECIMAL32 rounds the
			// result to 7 significant digits, starting from the exact binary value of each double.
			if (StringUtils.isNotEmpty(unitCostText.getText()) && !unitCostTextDisabled) {
				Double unitCost = Utils.getDoubleValueFromEditText(unitCostText);
				Double totalCost = Utils.getDblFromTxtNullToZero(totalCostText);
				// getDblFromTxtNullToZero turns an empty field into 0, so totalCost is not null.
				// Unit cost is null when its text does not parse, such as a lone decimal point. The
				// zero check on the divisor keeps BigDecimal.divide from throwing.
				if (null != unitCost && 0.0 != unitCost && null != totalCost) {
					final BigDecimal quantityBD = new BigDecimal(totalCost).divide(new BigDecimal(unitCost), MathContext.DECIMAL32);
					// Detached so that setting quantity does not fire its watcher, which would
					// recompute total cost and feed back into this one.
					quantityText.removeTextChangedListener(quantityTextWatcher);
					quantityText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(quantityBD.doubleValue()));
					// Called directly because the quantity watcher, which normally recounts
					// consumption, is detached at this point.
					countFuelConsumption();
					quantityText.addTextChangedListener(quantityTextWatcher);
				}
			} else if (StringUtils.isNotEmpty(quantityText.getText()) && !quantityTextDisabled) {
				Double quantity = Utils.getDblFromTxtNullToZero(quantityText);
				Double totalCost = Utils.getDblFromTxtNullToZero(totalCostText);
				if (0.0 != quantity && null != totalCost) {
					final BigDecimal unitCostBD = new BigDecimal(totalCost).divide(new BigDecimal(quantity), MathContext.DECIMAL32);
					unitCostText.removeTextChangedListener(unitCostTextWatcher);			
					unitCostText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(unitCostBD.doubleValue()));
					unitCostText.addTextChangedListener(unitCostTextWatcher);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once total cost reads zero, quantity and unit cost are both unlocked.
			if (Utils.getDblFromTxtNullToZero(totalCostText) == 0) {
				setEditTextEnabled(quantityText, true);
				quantityTextDisabled = false;
				setEditTextEnabled(unitCostText, true);
				unitCostTextDisabled = false;
			}
		}
	}

	public class OnUnitCostTextListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// This mirrors the total cost watcher: with total set and quantity at zero, quantity
			// is locked; with total at zero and quantity set, total cost is locked.
			if (Utils.getDblFromTxtNullToZero(totalCostText) > 0 && Utils.getDblFromTxtNullToZero(quantityText) == 0) {
				setEditTextEnabled(quantityText, false);
				quantityTextDisabled = true;
			} else if (Utils.getDblFromTxtNullToZero(totalCostText) == 0 && Utils.getDblFromTxtNullToZero(quantityText) > 0) {
				setEditTextEnabled(totalCostText, false);
				totalCostTextDisabled = true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// When quantity is filled and not locked, total is derived as quantity times unit
			// cost; for example, 40 times 1.25 gives 50. Text that does not parse clears total
			// instead.
			if (StringUtils.isNotEmpty(quantityText.getText()) && !quantityTextDisabled) {
				Double quantity = Utils.getDoubleValueFromEditText(quantityText);
				Double unitCost = Utils.getDoubleValueFromEditText(unitCostText);
				totalCostText.removeTextChangedListener(costTextWatcher);
				if (null != quantity && null != unitCost) {
					final BigDecimal totalCostBD = new BigDecimal(quantity).multiply(new BigDecimal(unitCost), MathContext.DECIMAL32);
					totalCostText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(totalCostBD.doubleValue()));
				} else {
					totalCostText.setText("");
				}
				totalCostText.addTextChangedListener(costTextWatcher);
			} else if (StringUtils.isNotEmpty(totalCostText.getText()) && !totalCostTextDisabled) {
				Double unitCost = Utils.getDoubleValueFromEditText(unitCostText);
				Double totalCost = Utils.getDblFromTxtNullToZero(totalCostText);
				quantityText.removeTextChangedListener(quantityTextWatcher);
				if (null != unitCost && unitCost > 0) {
					final BigDecimal quantityBD = new BigDecimal(totalCost).divide(new BigDecimal(unitCost), MathContext.DECIMAL32);
					quantityText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(quantityBD.doubleValue()));
					countFuelConsumption();
				} else {
					quantityText.setText("");
				}
				quantityText.addTextChangedListener(quantityTextWatcher);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once unit cost reads zero, quantity and total cost are both unlocked.
			if (Utils.getDblFromTxtNullToZero(unitCostText) == 0) {
				setEditTextEnabled(quantityText, true);
				quantityTextDisabled = false;
				setEditTextEnabled(totalCostText, true);
				totalCostTextDisabled = false;
			}
		}
	}

	public class OnQuantityTextListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// With total set and unit cost at zero, unit cost is locked; with total at zero and
			// unit cost set, total cost is locked.
			if (Utils.getDblFromTxtNullToZero(totalCostText) > 0 && Utils.getDblFromTxtNullToZero(unitCostText) == 0) {
				setEditTextEnabled(unitCostText, false);
				unitCostTextDisabled = true;
			} else if (Utils.getDblFromTxtNullToZero(totalCostText) == 0 && Utils.getDblFromTxtNullToZero(unitCostText) > 0) {
				setEditTextEnabled(totalCostText, false);
				totalCostTextDisabled = true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// When unit cost is filled and not locked, total is derived as quantity times unit
			// cost. The zero-for-empty read makes an empty quantity give a total of 0, which is
			// shown as empty.
			if (StringUtils.isNotEmpty(unitCostText.getText()) && !unitCostTextDisabled) {
				Double quantity = Utils.getDblFromTxtNullToZero(quantityText);
				Double unitCost = Utils.getDblFromTxtNullToZero(unitCostText);
				if (null != unitCost) {
					final BigDecimal totalCostBD = new BigDecimal(quantity).multiply(new BigDecimal(unitCost), MathContext.DECIMAL32);
					totalCostText.removeTextChangedListener(costTextWatcher);
					totalCostText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(totalCostBD.doubleValue()));
					totalCostText.addTextChangedListener(costTextWatcher);
				}
			} else if (StringUtils.isNotEmpty(totalCostText.getText()) && !totalCostTextDisabled) {
				// Otherwise unit cost is derived as total divided by quantity, skipped when
				// quantity does not parse or is zero.
				Double quantity = Utils.getDoubleValueFromEditText(quantityText);
				Double totalCost = Utils.getDblFromTxtNullToZero(totalCostText);
				if (null != quantity && 0.0 != quantity && null != totalCost) {
					final BigDecimal unitCostBD = new BigDecimal(totalCost).divide(new BigDecimal(quantity), MathContext.DECIMAL32);
					unitCostText.removeTextChangedListener(unitCostTextWatcher);
					unitCostText.setText(Utils.formatDoubleValueForEditTextZeroToEmpty(unitCostBD.doubleValue()));
					unitCostText.addTextChangedListener(unitCostTextWatcher);
				}
			}
			// Runs after either branch, because every quantity change affects consumption.
			countFuelConsumption();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once quantity reads zero, unit cost and total cost are both unlocked.
			if (Utils.getDblFromTxtNullToZero(quantityText) == 0) {
				setEditTextEnabled(unitCostText, true);
				unitCostTextDisabled = false;
				setEditTextEnabled(totalCostText, true);
				totalCostTextDisabled = false;
			}
		}
	}
}
