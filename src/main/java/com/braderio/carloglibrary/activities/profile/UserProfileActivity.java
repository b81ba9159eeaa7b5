/*
 * Lets the user register, or change, a remote account tied to one car's make, model and year, and
 * saves those details locally. onCreate fills the three spinners, restores credentials from
 * default SharedPreferences and the car from CarDAO, then checks the account in the background if
 * all five values are present. The saveOperation field links the steps: the account check sets it,
 * and OnSaveButtonClick reads it to start a registration task, start a change task, or just
 * finish. A successful task writes the credentials to preferences and the car through the DAO
 * before finishing. The three background tasks share one ProgressDialog and update the status
 * TextView.
 */
package com.braderio.carloglibrary.activities.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.model.car.CarEntity;
import com.braderio.carloglibrary.webio.CheckUserAccountTask;
import com.braderio.carloglibrary.webio.RegisterUserAccountTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;

public class UserProfileActivity extends Activity {
    /**
     * The three values that saveOperation takes after onCreate; OnSaveButtonClick compares against
     * them with equals, so the strings only need to differ from each other.
     */
    private static final String SAVE_OPERATION_CHANGE = "change";

    private static final String SAVE_OPERATION_NONE = "none";

    private static final String SAVE_OPERATION_REGISTER = "register";

    /**
     * Oldest year in the year spinner; onCreate reads it once, so changing it affects only
     * activities created afterwards.
     */
    public static Integer MINIMAL_SUPPORTED_MAKE_YEAR = 1980;


    /**
     * Preference keys shared by onCreate, saveProfileDataAndGoToEntry and ChangeRegistration,
     * which reads the old credentials back from them.
     */
    public static final String PREFERENCES_USER_NAME = "userName";
    public static final String PREFERENCES_PASSWORD = "password";


    private EditText userName;
    private EditText password;
    private TextView accountStatus;
    private Spinner makesSpinner;
    private Spinner modelsSpinner;
    private Spinner yearSpinner;

    /**
     * Starts empty, which matches none of the constants, so a Save tap before onCreate picks a
     * mode would just finish.
     */
    private String saveOperation = "";

    /**
     * Backs the model spinner's adapter; updateModelSpinner refills this same list, so onCreate's
     * indexOf lookups see the current models.
     */
    private List<String> currentModels = new ArrayList<String>();


    private CarDAO dao;
    private CarEntity carEntity;

    /**
     * Kept in a field so onWindowFocusChanged attaches the same instance on every focus gain.
     */
    private MakeSelectionListener makeSelectionListener = new MakeSelectionListener();

    private SharedPreferences sharedPreferences;

    /**
     * Shared by all three tasks; each onPreExecute sets its message and shows it, and each
     * onPostExecute dismisses it.
     */
    private ProgressDialog mDialog;

    TextWatcher userNameTextWatcher;
    TextWatcher passwordTextWatcher;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        mDialog = new ProgressDialog(this);

        // Opened here as well as in onResume because loadEntity runs before the first onResume.
        dao = new CarDAO(this);
        dao.open();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        List<String> makes = Utils.getSortedMakesList(true);
        ArrayAdapter<String> makeSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, makes);
        makeSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
        makesSpinner = (Spinner) findViewById(R.id.up_makes);
        makesSpinner.setAdapter(makeSpinnerAdapter);


        // One empty entry keeps the model spinner non-empty until a make is chosen, so
        // getSelectedItem below does not return null.
        currentModels.add("");
        ArrayAdapter<String> modelSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, currentModels);
        modelSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
        modelsSpinner = (Spinner) findViewById(R.id.up_models);
        modelsSpinner.setAdapter(modelSpinnerAdapter);

        // The list is "" and then every year from the current one down to
        // MINIMAL_SUPPORTED_MAKE_YEAR, newest first, giving currentYear minus 1980 plus two
        // entries.
        List<String> years = new ArrayList<String>();
        years.add("");
        Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Integer i = currentYear;
        while (i >= MINIMAL_SUPPORTED_MAKE_YEAR) {
            years.add("" + i);
            i--;
        }

        ArrayAdapter<String> yearSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, years);
        yearSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
        yearSpinner = (Spinner) findViewById(R.id.up_years);
        yearSpinner.setAdapter(yearSpinnerAdapter);

        userName = (EditText) findViewById(R.id.up_username_text);
        password = (EditText) findViewById(R.id.up_password_text);

        accountStatus = (TextView) findViewById(R.id.up_account_status);


        userName.setText(sharedPreferences.getString(PREFERENCES_USER_NAME, ""));
        password.setText(sharedPreferences.getString(PREFERENCES_PASSWORD, ""));

        carEntity = dao.loadEntity();

        // "DEFAULT_CAR_MAKE" marks a car with no stored make; the models are loaded only for a
        // real make, so the model lookup below has a list to search.
        if (!"DEFAULT_CAR_MAKE".equals(carEntity.getMake())) {
            makesSpinner.setSelection(makes.indexOf(carEntity.getMake()));
            updateModelSpinner(carEntity.getMake());
        }
        if (!"DEFAULT_CAR_MODEL".equals(carEntity.getModel())) {
            // This works only after updateModelSpinner has refilled currentModels for the stored
            // make.
            modelsSpinner.setSelection(currentModels.indexOf(carEntity.getModel()));
        }
        // The year is restored only when both make and model are stored.
        if (!"DEFAULT_CAR_MAKE".equals(carEntity.getMake()) && !"DEFAULT_CAR_MODEL".equals(carEntity.getModel())) {
            yearSpinner.setSelection(years.indexOf("" + carEntity.getYear()));
        }

        String userNameText = Utils.getTextFromEditText(userName);
        String passwordText = Utils.getTextFromEditText(password);

        String make = makesSpinner.getSelectedItem().toString();
        String model = modelsSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();

        // Only a complete profile is checked against the server. The controls stay disabled until
        // CheckProfileAccount decides the mode; otherwise the user goes straight to registration.
        if (StringUtils.isNotEmpty(userNameText) &&
                StringUtils.isNotEmpty(passwordText) &&
                StringUtils.isNotEmpty(make) &&
                StringUtils.isNotEmpty(model) &&
                StringUtils.isNotEmpty(year)) {
            editableControls(false);
            new CheckProfileAccount(userNameText, passwordText).execute();
        } else {

            editableControls(true);
            accountStatus.setText(getString(R.string.up_user_not_registered));
            saveOperation = SAVE_OPERATION_REGISTER;
        }

        // Separate watcher instances, one for each field, filter the characters that can be typed
        // into the user name and password.
        userNameTextWatcher = new UserNamePasswordTextWatcher();
        passwordTextWatcher = new UserNamePasswordTextWatcher();
        userName.addTextChangedListener(userNameTextWatcher);
        password.addTextChangedListener(passwordTextWatcher);
    }


    /**
     * Builds a fresh adapter over the refilled list, so the model selection returns to the
     * adapter's first entry.
     */
    private void updateModelSpinner(String make) {

        currentModels.clear();
        currentModels.addAll(Utils.getModelsOfMake(make, true));
        ArrayAdapter<String> modelSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, currentModels);
        modelSpinnerAdapter.setDropDownViewResource(R.layout.up_spinner_layout);
        modelsSpinner.setAdapter(modelSpinnerAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The listener is attached only once the window has focus, so it is not yet in place while
        // onCreate sets the stored make and model.
        if (hasFocus) {
            makesSpinner.setOnItemSelectedListener(makeSelectionListener);
        }
    }

    /**
     * Enables or disables every input and the Save button together, so the user cannot edit while
     * a request is running.
     */
    private void editableControls(boolean editable) {
        userName.setEnabled(editable);
        password.setEnabled(editable);
        makesSpinner.setEnabled(editable);
        modelsSpinner.setEnabled(editable);
        yearSpinner.setEnabled(editable);
        findViewById(R.id.up_save).setEnabled(editable);
    }


    /**
     * Dispatches on saveOperation. Register and change both require all five values to be filled.
     * Any other value, including NONE after a failed check, closes the screen without saving.
     */
    public void OnSaveButtonClick(View view) {
        String userNameText = Utils.getTextFromEditText(userName);
        String passwordText = Utils.getTextFromEditText(password);

        String make = makesSpinner.getSelectedItem().toString();
        String model = modelsSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();  //ISO 3166-1 two-letters country code

        String country;
        // The SIM's country code, upper-cased, is preferred; the device locale's country is used
        // when there is no SIM code.
        if (StringUtils.isNotEmpty(countryCode)) {
            country = countryCode.toUpperCase();
        } else {
            country = getResources().getConfiguration().locale.getCountry(); //ISO 3166-1 two-letters country code
        }

        if (SAVE_OPERATION_REGISTER.equals(saveOperation)) {
            if (fieldsAreNotFilled(userNameText, passwordText, make, model, year)) {
                showEmptyFieldsDialog();
            } else {
                editableControls(false);
                // Integer.valueOf cannot fail on year here, because the empty entry was ruled out
                // above and every other entry is a year string.
                new RegisterAccount(userNameText, passwordText, make, model, Integer.valueOf(year), country).execute();
            }
        } else if (SAVE_OPERATION_CHANGE.equals(saveOperation)) {
            if (fieldsAreNotFilled(userNameText, passwordText, make, model, year)) {
                showEmptyFieldsDialog();
            } else {
                // The change path leaves the controls enabled. The old credentials come from
                // preferences, so they are the last saved ones, not the edited text.
                new ChangeRegistration(userNameText, passwordText, make, model, Integer.valueOf(year), country,
                        sharedPreferences.getString(PREFERENCES_USER_NAME, ""),
                        sharedPreferences.getString(PREFERENCES_PASSWORD, "")
                ).execute();
            }
        } else {
            goToEntryActivity();
        }


    }

    /**
     * Returns true as soon as any of the five values is empty by Utils.isEmpty, which sends both
     * save paths to the warning dialog.
     */
    private boolean fieldsAreNotFilled(String userNameText, String passwordText, String make, String model, String year) {
        return Utils.isEmpty(userNameText) ||
                Utils.isEmpty(passwordText) ||
                Utils.isEmpty(make) ||
                Utils.isEmpty(model) ||
                Utils.isEmpty(year);
    }

    /**
     * A single OK button only dismisses the dialog; the user stays on the form with the entered
     * values kept.
     */
    private void showEmptyFieldsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);

        // Add the buttons
        builder.setPositiveButton(R.string.us_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.cancel();
            }
        });

        // Set other dialog properties
        builder.setMessage(R.string.up_empty_fields_warning).setTitle(R.string.up_alert_dialog_title);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Called only after the server has accepted the data. It persists the new credentials and the
     * car, then closes the screen.
     */
    private void saveProfileDataAndGoToEntry(String userName, String password, String make, String model, String year) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES_USER_NAME, userName).putString(PREFERENCES_PASSWORD, password);
        // commit writes synchronously, so the credentials are stored before the activity finishes.
        editor.commit();

        carEntity.setMake(make);
        carEntity.setModel(model);
        // The year arrives as text ("" + year in the tasks) and is turned back into an Integer for
        // the entity.
        carEntity.setYear(Integer.valueOf(year));
        // Needs the DAO to be open, which it is between onResume and onPause.
        dao.updateCarEntity(carEntity);

        goToEntryActivity();
    }

    /**
     * Closing the activity returns to whatever screen launched it.
     */
    private void goToEntryActivity() {

        finish();
    }

    /**
     * Cancel leaves through the normal back handling, so nothing is saved.
     */
    public void OnCancelButtonClick(View view) {
        onBackPressed();
    }


    private class MakeSelectionListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // Reloads the models for each newly selected make, which resets the model choice.
            updateModelSpinner(parent.getSelectedItem().toString());
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    private class CheckProfileAccount extends CheckUserAccountTask {

        private CheckProfileAccount(String userName, String password) {
            super(userName, password);
        }

        @Override
        protected void onPreExecute() {
            String viewMessage = getString(R.string.up_checking_account_status);
            accountStatus.setText(viewMessage);
            // Set to NONE before the result is known, so any result not handled below leaves Save
            // closing the screen without saving.
            saveOperation = SAVE_OPERATION_NONE;
            mDialog.setMessage(viewMessage);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            // "registered" turns Save into a change request and "notfound" into a registration;
            // "internalerror" keeps the form locked. Any other result leaves the status as
            // checking and the controls disabled from onCreate.
            if ("registered".equals(o)) {
                accountStatus.setText(getString(R.string.up_user_is_registered));
                saveOperation = SAVE_OPERATION_CHANGE;
                editableControls(true);
            } else if ("notfound".equals(o)) {
                accountStatus.setText(getString(R.string.up_user_not_registered));
                saveOperation = SAVE_OPERATION_REGISTER;
                editableControls(true);
            } else if ("internalerror".equals(o)) {
                accountStatus.setText(getString(R.string.up_cant_check_account_status));
                editableControls(false);
                saveOperation = SAVE_OPERATION_NONE;
            }

            // Dismissed for every result, including ones not matched above.
            mDialog.dismiss();
        }
    }

    /**
     * Registers a new account. userNameText, make, model and year in onPostExecute are fields
     * inherited from RegisterUserAccountTask, since the activity has no members with those names.
     */
    private class RegisterAccount extends RegisterUserAccountTask {

        private RegisterAccount(String userName, String password, String make, String model, Integer year, String country) {
            super(userName, password, make, model, year, country);
        }

        @Override
        protected void onPreExecute() {
            String viewMessage = getString(R.string.up_user_registrating);
            accountStatus.setText(viewMessage);
            mDialog.setMessage(viewMessage);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Both "registered" and "found" count as success and save locally. "userexists"
            // re-enables the form so the user can choose another name. Any other result shows an
            // error and closes the screen.
            if ("registered".equals(o)) {
                Utils.showPopupLong(getString(R.string.up_user_is_registered), getApplicationContext());
                saveProfileDataAndGoToEntry(userNameText, passwordText, make, model, "" + year);
            } else if ("found".equals(o)) {
                Utils.showPopupLong(getString(R.string.up_user_is_found), getApplicationContext());
                saveProfileDataAndGoToEntry(userNameText, passwordText, make, model, "" + year);
            } else if ("userexists".equals(o)) {
                Utils.showPopupLong(getString(R.string.up_user_exists),
                        getApplicationContext());
                editableControls(true);
            } else {
                Utils.showPopupLong(
                        getString(R.string.up_user_registration_error),
                        UserProfileActivity.this);
                goToEntryActivity();
            }

            mDialog.dismiss();
        }
    }


    /**
     * Reuses the registration request with a different path suffix and an extra header carrying
     * the previous credentials.
     */
    private class ChangeRegistration extends RegisterUserAccountTask {

        /**
         * Only this result string counts as a successful change.
         */
        private static final String CHANGE_REGISTRATION_SUCCESS = "changed";
        private String oldUserName;
        private String oldPassword;


        private ChangeRegistration(String userName, String password, String make, String model, Integer year, String country,
                                   String oldUserName, String oldPassword) {
            super(userName, password, make, model, year, country);
            this.oldUserName = oldUserName;
            this.oldPassword = oldPassword;
        }

        @Override
        protected String getEndOfPath() {
            return "?changeregistration=do";
        }

        @Override
        protected void modifyOutgoingGet(HttpGet httpGet) {
            // The base class's changes are applied first and this header is added after them.
            // NO_WRAP keeps the Base64 value on a single line.
            super.modifyOutgoingGet(httpGet);
            // Old credentials identify the account being changed
            httpGet.addHeader("userData", new String(Base64.encode((oldUserName + ":" + oldPassword).getBytes(), Base64.NO_WRAP)));
        }

        @Override
        protected void onPreExecute() {
            String viewMessage = getString(R.string.up_changing_registration);
            accountStatus.setText(viewMessage);
            mDialog.setMessage(viewMessage);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            // On success the new values are saved and the screen closes. On "userexists" nothing
            // else happens and the form stays editable. On "notfound" the new user name is shown
            // in the message and the screen closes, as it does for errors.
            if (CHANGE_REGISTRATION_SUCCESS.equals(o)) {
                Utils.showPopupLong(getString(R.string.up_registration_changed), getApplicationContext());
                saveProfileDataAndGoToEntry(userNameText, passwordText, make, model, "" + year);
            } else if ("userexists".equals(o)) {
                Utils.showPopupLong(getString(R.string.up_user_exists),
                        getApplicationContext());
            } else if ("notfound".equals(o)) {
                Utils.showPopupLong(getString(R.string.up_username_not_found, userNameText),
                        getApplicationContext());
                goToEntryActivity();
            } else {
                Utils.showPopupLong(
                        getString(R.string.up_changing_registration_error),
                        UserProfileActivity.this
                );
                goToEntryActivity();
            }

            mDialog.dismiss();
        }
    }


    /**
     * Keeps each field to letters, digits and underscores by deleting one disallowed character per
     * call.
     */
    public class UserNamePasswordTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Java's \w covers only ASCII letters, digits and underscore, so accented letters are
            // removed too.
            if (!text.matches("\\d*\\w*")) {
                // The first character that is not allowed goes, wherever it was typed or pasted.
                int bad = text.split("\\W", 2)[0].length();
                // For "ab-c", split gives "ab", so bad is 2 and the "-" at index 2 is removed,
                // leaving "abc". Deleting edits s, so afterTextChanged runs again until no
                // disallowed character is left.
                s.delete(bad, bad + 1);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected void onResume() {
        // Reopens the DAO that onPause closed; every DAO call in this class relies on it being
        // open.
        dao.open();
        super.onResume();
    }

    @Override
    protected void onPause() {
        dao.close();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
    }
}
