/*
 * Shows statistics from a web service for the user's registered car make and model: average fuel
 * consumption with car and record counts, monthly maintenance averages and other users'
 * maintenance costs. onCreate opens the screen only when the "shareMyData" preference is on, the
 * device is online and the stored car has a make and model other than the defaults. Otherwise it
 * shows a popup and finishes. If it opens, it preselects the car's make and model in two spinners
 * and requests the statistics at once. Afterwards, picking a make refills the model spinner, and
 * picking a non-empty model sends a new request, whose result InternetStatisticsRequestTask
 * renders into the layout.
 */
package com.braderio.carloglibrary.activities.internet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.model.car.CarEntity;
import com.braderio.carloglibrary.model.stats.AverageConsumption;
import com.braderio.carloglibrary.model.stats.InternetStatistics;
import com.braderio.carloglibrary.model.stats.Maintenance;
import com.braderio.carloglibrary.model.stats.MaintenanceAverage;
import com.braderio.carloglibrary.model.stats.MaintenanceOtherUser;
import com.braderio.carloglibrary.webio.InternetStatisticsTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class InternetStatisticsActivity extends Activity {

    /**
     * Backing list of the model spinner's adapter; it is cleared and refilled in place, so lookups
     * by index in onCreate see the models of the selected make.
     */
    private List<String> currentModels = new ArrayList<String>();
    /**
     * One HTTP client shared by every request this screen sends.
     */
    private HttpClient httpClient = new DefaultHttpClient();
    /**
     * Placeholder text for fields whose server result carries an error; filled from resources in
     * onCreate.
     */
    private String N_A = "";
    private Spinner makesSpinner;
    private Spinner modelsSpinner;
    private SharedPreferences sharedPreferences;
    private TextView consumptionText;
    private TextView numberOfCarsText;
    private TextView numberOfConsumptionsText;
    /**
     * Non-cancelable progress dialog shown while a request runs and dismissed when its result
     * arrives or the screen pauses.
     */
    private ProgressDialog mDialog;
    private CarEntity carEntity;
    private MakeSelectionListener makeSelectionListener = new MakeSelectionListener();
    private ModelSelectionListener modelSelectionListener = new ModelSelectionListener();
    /**
     * Opened in onCreate and onResume, and closed in onPause and on each finishing path taken
     * after it was created.
     */
    private CarDAO dao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_statistics);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mDialog = new ProgressDialog(this);

        // Each guard shows its own popup and finishes, checked in this order: sharing turned off,
        // then no connection, then no registered car.
        if (!sharedPreferences.getBoolean("shareMyData", false)) {
            Utils.showPopupLong(getResources().getString(R.string.is_ac_share_data), this);
            finish();
        } else if (!Utils.isOnline(this)) {
            Utils.showPopupLong(getResources().getString(R.string.is_ac_not_connected), this);
            finish();
        } else {
            List<String> makes = Utils.getSortedMakesList(false);
            ArrayAdapter<String> makeSpinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, makes);
            makeSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
            makesSpinner = (Spinner) findViewById(R.id.is_ac_makes);
            makesSpinner.setAdapter(makeSpinnerAdapter);

            // The model list starts with one empty entry, which the model listener ignores, until
            // a make is known.
            currentModels.add("");

            ArrayAdapter<String> modelSpinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, currentModels);
            modelSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
            modelsSpinner = (Spinner) findViewById(R.id.is_ac_models);
            modelsSpinner.setAdapter(modelSpinnerAdapter);

            consumptionText = (TextView) findViewById(R.id.is_ac_avg_cons_text);
            numberOfCarsText = (TextView) findViewById(R.id.is_num_of_cars_in_systems_text);
            numberOfConsumptionsText = (TextView) findViewById(R.id.is_ac_num_of_c_text);

            dao = new CarDAO(this);
            dao.open();
            // Loads the stored car; the "DEFAULT_CAR_MAKE" and "DEFAULT_CAR_MODEL" values lead to
            // the register popup and end the screen.
            carEntity = dao.loadEntity();

            if (!"DEFAULT_CAR_MAKE".equals(carEntity.getMake())) {
                makesSpinner.setSelection(makes.indexOf(carEntity.getMake()));

                // Refills the models for the car's make before selecting its model, since the
                // index lookup below searches currentModels.
                updateModelSpinner(carEntity.getMake());

                if (!"DEFAULT_CAR_MODEL".equals(carEntity.getModel())) {
                    modelsSpinner.setSelection(currentModels.indexOf(carEntity.getModel()));

                    // The first request is sent directly with the stored credentials, since no
                    // spinner listener is attached yet at this point.
                    new InternetStatisticsRequestTask(httpClient, sharedPreferences.getString("userName", ""),
                            sharedPreferences.getString("password", ""),
                            carEntity.getMake(),
                            carEntity.getModel()
                    ).execute();
                    N_A = getResources().getString(R.string.is_na);
                } else {
                    Utils.showPopupLong(getString(R.string.is_ac_register), this);
                    dao.close();
                    finish();
                }
            } else {
                Utils.showPopupLong(getString(R.string.is_ac_register), this);
                dao.close();
                finish();
            }
        }
    }

    /**
     * Replaces the contents of the shared list and gives the model spinner a fresh adapter over
     * it, so the spinner shows the models of make.
     */
    private void updateModelSpinner(String make) {
        currentModels.clear();
        currentModels.addAll(Utils.getModelsOfMake(make, true));

        ArrayAdapter<String> modelSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, currentModels);
        modelSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
        modelsSpinner.setAdapter(modelSpinnerAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Listeners are attached only once the window has focus, after onCreate has made its own
        // selections; later focus gains set the same listener instances again.
        if (hasFocus) {
            makesSpinner.setOnItemSelectedListener(makeSelectionListener);
            modelsSpinner.setOnItemSelectedListener(modelSelectionListener);
        }
    }

    @Override
    protected void onResume() {
        // Reopens the DAO closed in onPause.
        dao.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
        dao.close();
        super.onPause();
        // Dismisses a progress dialog left showing by a running request so it does not stay on the
        // paused screen.
        if (mDialog != null){
            mDialog.dismiss();
        }
    }


    /**
     * Sends the make, model and stored credentials through InternetStatisticsTask and renders what
     * comes back on this screen.
     */
    private class InternetStatisticsRequestTask extends InternetStatisticsTask {

        private InternetStatisticsRequestTask(HttpClient httpClient, String userName, String password,
                                              String make, String model) {
            super(httpClient, userName, password, make, model);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result ends in the server error popup; otherwise each section present in the
            // result is rendered, and absent sections leave the screen unchanged.
            mDialog.dismiss();
            if (o != null) {
                InternetStatistics internetStatistics = (InternetStatistics) o;
                if (internetStatistics.getAverageConsumption() != null) {
                    AverageConsumption averageConsumption = internetStatistics.getAverageConsumption();
                    // An empty error shows the three server values, and "data_found_error" shows
                    // the placeholder in all three. Any other error leaves the fields as they
                    // were, e.g. still showing the loading text set in onPreExecute.
                    if (StringUtils.isEmpty(averageConsumption.getError())) {
                        consumptionText.setText(averageConsumption.getAverageConsumption());
                        numberOfCarsText.setText(averageConsumption.getNumberOfCars());
                        numberOfConsumptionsText.setText(averageConsumption.getNumberOfConsumptions());
                    } else if ("data_found_error".equals(averageConsumption.getError())){
                        consumptionText.setText(N_A);
                        numberOfCarsText.setText(N_A);
                        numberOfConsumptionsText.setText(N_A);
                    }
                }

                if (internetStatistics.getMaintenance() != null) {
                    Maintenance maintenance = internetStatistics.getMaintenance();
                    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.is_ma_container);
                    // Clears entries from the previous request so a new make or model replaces
                    // them rather than appending; when the result has no maintenance section, the
                    // old entries stay.
                    mainContainer.removeAllViews();
                    if (maintenance.getMaintenanceAverages() != null) {
                        for (MaintenanceAverage maintenanceAverage : maintenance.getMaintenanceAverages()) {
                            RelativeLayout maintenanceAverageLayout = (RelativeLayout) getLayoutInflater()
                                    .inflate(R.layout.is_maintenance_average_item, null);
                            // The month arrives as text and is parsed as a short to pick the month
                            // name resource, so it must hold a number; the caption reads as that
                            // month name, a comma and the year.
                            if (StringUtils.isEmpty(maintenanceAverage.getError())) {
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_ma_caption_label)).setText(
                                        getString(Utils.getMonthFromResource(Short.valueOf(maintenanceAverage.getMonth())))
                                                + ", " + maintenanceAverage.getYear());
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_ma_avg_text)).setText(maintenanceAverage.getAverageTotalCost());
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_avg_num_text)).setText(maintenanceAverage.getNumOfRecords());
                            } else {
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_ma_caption_label)).setText(N_A);
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_ma_avg_text)).setText(N_A);
                                ((TextView) maintenanceAverageLayout.findViewById(R.id.is_avg_num_text)).setText(N_A);
                            }
                            mainContainer.addView(maintenanceAverageLayout);
                        }
                    }

                    // The table is added only when there is at least one other-user entry.
                    if (maintenance.getMaintenanceOtherUsers() != null && maintenance.getMaintenanceOtherUsers().size() > 0) {
                        RelativeLayout maintenanceOtherUsersLayout = (RelativeLayout) getLayoutInflater()
                                .inflate(R.layout.is_maintenance_other_users_do, null);
                        TableLayout tableLayout = (TableLayout) maintenanceOtherUsersLayout.findViewById(R.id.is_ou_table);
                        // Both columns stretch to share the table width.
                        tableLayout.setColumnStretchable(0, true);
                        tableLayout.setColumnStretchable(1, true);

                        for (int i = 0; i < maintenance.getMaintenanceOtherUsers().size(); i++) {
                            MaintenanceOtherUser maintenanceOtherUser = maintenance.getMaintenanceOtherUsers().get(i);
                            TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.is_ou_table_row, null);
                            if (StringUtils.isEmpty(maintenanceOtherUser.getError())) {
                                ((TextView) tableRow.findViewById(R.id.is_ma_subj_text)).setText(maintenanceOtherUser.getSubject());
                                ((TextView) tableRow.findViewById(R.id.is_ma_total_cost_text)).setText(maintenanceOtherUser.getTotalCost());
                            } else {
                                ((TextView) tableRow.findViewById(R.id.is_ma_subj_text)).setText(N_A);
                                ((TextView) tableRow.findViewById(R.id.is_ma_total_cost_text)).setText(N_A);
                            }

                            tableLayout.addView(tableRow);
                            // A separator goes between rows but not after the last, e.g. 3 entries
                            // give 3 rows plus separators after the first and second, 5 table
                            // children in all.
                            if (i < maintenance.getMaintenanceOtherUsers().size() - 1) {
                                TableRow separatorRow = (TableRow) getLayoutInflater().inflate(R.layout.is_other_users_separator_row, null);
                                tableLayout.addView(separatorRow);
                            }
                        }

                        mainContainer.addView(maintenanceOtherUsersLayout);

                    }
                }
            } else {
                Utils.showPopupLong(getResources().getString(R.string.is_error_on_server), getApplicationContext());
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading text appears both in the consumption field and in the dialog, which the
            // user cannot cancel, until onPostExecute dismisses it.
            String textToSet = getResources().getString(R.string.is_ac_avg_cons_loading);
            consumptionText.setText(textToSet);
            mDialog.setMessage(textToSet);
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }

    /**
     * Sends a new request for the selected model and the make currently shown; the empty entry in
     * the model list sends nothing.
     */
    private class ModelSelectionListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selectedModel = parent.getSelectedItem().toString();
            if (StringUtils.isNotEmpty(selectedModel)) {
                new InternetStatisticsRequestTask(httpClient,
                        sharedPreferences.getString("userName", ""),
                        sharedPreferences.getString("password", ""),
                        makesSpinner.getSelectedItem().toString(),
                        selectedModel
                ).execute();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Refills the model spinner for the newly selected make; no request is sent until a model is
     * picked.
     */
    private class MakeSelectionListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            updateModelSpinner(parent.getSelectedItem().toString());
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }
}
