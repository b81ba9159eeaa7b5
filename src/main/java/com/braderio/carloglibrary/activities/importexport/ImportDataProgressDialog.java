/*
 * Imports a car log export file into the local databases while a dialog shows progress. onCreate
 * starts a worker thread that parses the file with CarLogParser. It stores the fuel consumption
 * entities through FuelConsumptionDAO and then the maintenance records through MaintenanceDAO.
 * Each progress change and the final popup are posted to the main thread through mHandler. The
 * fuel pass also raises the stored "previousMileage" preference to the highest imported mileage,
 * and the dialog dismisses itself when the worker ends, on success or failure.
 */
package com.braderio.carloglibrary.activities.importexport;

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
import com.braderio.carloglibrary.db.importexport.CarLogParser;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;

public class ImportDataProgressDialog extends AlertDialog {
    /**
     * Written by the worker thread and read by the posted runnables; parsing counts as 40 and the
     * stored entities share the remaining 60.
     */
    private int mProgressStatus = 0;
    /**
     * Created with no looper argument, so it posts to the thread that builds the dialog; the
     * progress updates and popups rely on that being the main thread.
     */
    private Handler mHandler = new Handler();
    private File file;

    /**
     * Kept as fields rather than locals so the finally block can close whichever DAO was opened
     * when a store throws.
     */
    private FuelConsumptionDAO fuelConsumptionDAO;
    private MaintenanceDAO maintenanceDAO;

    SharedPreferences sharedPreferences;

    public ImportDataProgressDialog(final Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_progress);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The unit choice is read once here and applied to every imported fuel record; a missing
        // preference falls back to key 0.
        final ConsumptionUnits units = ConsumptionUnits.getByKey(sharedPreferences.getInt("consumptionUnits", 0));

        final ProgressBar mProgress = (ProgressBar) findViewById(R.id.import_progress_bar);
        final ImportDataProgressDialog dialog = this;
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    FileInputStream in = new FileInputStream(file);
                    List<CarLogPersistentEntity> parsedObjects = CarLogParser.parse(in);
                    mProgressStatus = 40;
                    mHandler.post(new Runnable() {
                        public void run() {
                            mProgress.setProgress(mProgressStatus);
                        }
                    });

                    if (parsedObjects.size() > 0) {
                        // Integer division spreads 60 points over all parsed objects, e.g. 7
                        // objects give 8 each, ending at 40 + 56 = 96; with more than 60 objects
                        // each step is 0 and the bar stays at 40. Objects that are neither fuel
                        // nor maintenance entities take a share but never advance the bar.
                        int percentagePerUpdatedEntity = 60 / parsedObjects.size();
                        Calendar currentDate = Calendar.getInstance();

                        fuelConsumptionDAO = new FuelConsumptionDAO(dialog.getContext());
                        fuelConsumptionDAO.open();
                        Double maxMileage = 0.;
                        for (CarLogPersistentEntity persistentEntity : parsedObjects) {
                            if (persistentEntity instanceof FuelConsumptionEntity) {
                                // The id is cleared so the DAO stores the record as a new row
                                // instead of reusing the exported id.
                                persistentEntity.setId(null);
                                FuelConsumptionEntity fuelEntity = (FuelConsumptionEntity) persistentEntity;
                                Utils.updateFuelConsumptionRecordForUnits(fuelEntity, units);
                                fuelConsumptionDAO.createFuelConsumptionEntity(fuelEntity);
                                // Tracks the largest non-null mileage among imported fuel records;
                                // it stays 0 when none has one.
                                if (fuelEntity.getMileage() != null && fuelEntity.getMileage() > maxMileage) {
                                    maxMileage = fuelEntity.getMileage();
                                }
                                mProgressStatus = mProgressStatus + percentagePerUpdatedEntity;
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mProgress.setProgress(mProgressStatus);
                                    }
                                });
                            }
                        }
                        fuelConsumptionDAO.close();
                        Double storedPreviousMileage = Utils.readDoubleFromSharedPreferences(sharedPreferences, "previousMileage");
                        // The preference is only raised, never lowered: it is written when nothing
                        // is stored yet or the imported maximum is higher, e.g. stored 12000 and
                        // imported 15000 writes "15000.0", while imported 9000 leaves it
                        // unchanged; commit() writes synchronously on this worker thread.
                        if (storedPreviousMileage == null || maxMileage > storedPreviousMileage) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("previousMileage", maxMileage.toString());
                            editor.commit();
                        }

                        maintenanceDAO = new MaintenanceDAO(dialog.getContext());
                        maintenanceDAO.open();

                        for (CarLogPersistentEntity persistentEntity : parsedObjects) {
                            if (persistentEntity instanceof MaintenanceRecordEntity) {
                                // Cleared for the same reason as the fuel records, so each
                                // maintenance record is inserted as a new row.
                                persistentEntity.setId(null);
                                // imported maintenance records are stored with the current date
                                persistentEntity.setDate(currentDate);
                                maintenanceDAO.createMaintenanceRecord((MaintenanceRecordEntity) persistentEntity);
                                mProgressStatus = mProgressStatus + percentagePerUpdatedEntity;
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mProgress.setProgress(mProgressStatus);
                                    }
                                });
                            }
                        }
                        maintenanceDAO.close();
                    } else {
                        // An empty parse result stores nothing and only moves the bar to 99 before
                        // the completion popup.
                        mHandler.post(new Runnable() {
                            public void run() {
                                mProgress.setProgress(99);
                            }
                        });
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            Utils.showPopupLong(dialog.getContext().getResources().getString(R.string.import_completed), dialog.getContext());
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, such as an unreadable file or a parse error, ends the import
                    // and reports the exception text in a popup; records stored before the failure
                    // stay stored.
                    e.printStackTrace();
                    mHandler.post(
                            new Runnable() {
                                public void run() {
                                    Utils.showPopupLong("Error occurred while importing data: " + e.toString(), dialog.getContext());
                                }
                            }
                    );

                } finally {
                    // This runs on the worker thread after both success and failure, and runs
                    // before the queued popups are shown. A DAO left open by a failed store is
                    // closed here.
                    if (fuelConsumptionDAO != null) fuelConsumptionDAO.close();
                    if (maintenanceDAO != null) maintenanceDAO.close();
                    dialog.dismiss();
                }
            }
        }).start();
    }
}
