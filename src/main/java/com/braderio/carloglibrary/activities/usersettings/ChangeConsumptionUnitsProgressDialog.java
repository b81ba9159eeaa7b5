/*
 * Shows a progress dialog while stored fuel consumption data is switched to new units. On creation
 * it opens a DAO and starts a background thread. That thread reads all fuel consumption records,
 * updates the shared preferences for the chosen units, then converts and saves each record. It
 * posts progress to the UI through a Handler created with the dialog. The bar jumps to 40 after
 * the preferences are updated, and the remaining 60 points are split across the records. The
 * thread closes the DAO and dismisses the dialog when done.
 */
package com.braderio.carloglibrary.activities.usersettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;

import java.util.List;

public class ChangeConsumptionUnitsProgressDialog extends AlertDialog {

	private ConsumptionUnits units;
	private SharedPreferences sharedPreferences;
	private FuelConsumptionDAO dao;
	/**
	 * Written by the worker thread and read by each posted runnable only when that runnable runs,
	 * so the bar shows whatever value is current at that moment rather than the value at posting
	 * time.
	 */
	private int mProgressStatus = 0;
	/**
	 * Bound to the thread that constructs the dialog, so the posted runnables run on that thread
	 * and update the ProgressBar there.
	 */
	private Handler mHandler = new Handler();

	public ChangeConsumptionUnitsProgressDialog(Context context, ConsumptionUnits units) {
		super(context);
		this.units = units;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.us_change_consumption_units_progress);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		final ProgressBar mProgress = (ProgressBar) findViewById(R.id.us_cu_progress_bar);

		dao = new FuelConsumptionDAO(this.getContext());

		// Must stay open until the worker thread finishes; it is closed at the end of run().
		dao.open();

		final ChangeConsumptionUnitsProgressDialog dialog = this;

		// Start long calculation in a background thread
		new Thread(new Runnable() {

			public void run() {

				List<FuelConsumptionEntity> allEntities = dao.getAllFuelConsumptionRecords();

				Utils.updateSharedPreferencesForUnits(sharedPreferences, units);

				mProgressStatus = 40;

				mHandler.post(new Runnable() {

					public void run() {
						mProgress.setProgress(mProgressStatus);
					}
				});

				if (allEntities.size() > 0) {
					// Integer division spreads 60 points over the records. Seven records give 8
					// each, ending at 40 + 56 = 96. More than 60 records give 0 each, and the bar
					// stays at 40.
					int percentagePerUpdatedEntity = 60 / allEntities.size();

					for (FuelConsumptionEntity entity : allEntities) {

						Utils.updateFuelConsumptionRecordForUnits(entity, units);

						dao.updateFuelConsumptionEntity(entity);

						mProgressStatus += percentagePerUpdatedEntity;
						mHandler.post(new Runnable() {

							public void run() {
								mProgress.setProgress(mProgressStatus);
							}
						});
					}
				} else {
					mHandler.post(new Runnable() {

						public void run() {
							// With no records to convert, the bar is pushed near full just before
							// the dialog is dismissed.
							mProgress.setProgress(99);
						}
					});
				}
				// Dismiss is called from the worker thread, after the loop and after the DAO opened
				// above is closed.
				dao.close();
				dialog.dismiss();
			}
		}).start();
	}
}
