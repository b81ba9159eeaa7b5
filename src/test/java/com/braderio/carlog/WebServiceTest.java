/*
 * Robolectric tests that drive the app's profile, fuel-record and internet-statistics screens
 * against a CarLogServer started in the same JVM, then check toasts, screen text, local data and
 * what the server recorded. Before each test the server binds a free loopback port, and the
 * carlog.web.host and carlog.web.port system properties are set to it. After each test the server
 * stops and the earlier property values come back. Helpers fill and save forms, read the stored
 * car through CarDAO, and wipe preferences and the database to act as a second phone while the
 * server keeps its accounts.
 */
package com.braderio.carlog;

import static com.braderio.carlog.Screens.await;
import static com.braderio.carlog.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braderio.carlog.stubs.server.CarLogServer;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;
import com.braderio.carloglibrary.activities.internet.InternetStatisticsActivity;
import com.braderio.carloglibrary.activities.profile.UserProfileActivity;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.car.CarEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String HOST = "carlog.web.host", PORT = "carlog.web.port";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences the tests read and write for shareMyData, password and
     * webStatsEnabled, and that newDevice() clears.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private CarLogServer server;
    /**
     * Values the properties had before the test, null when they were unset; stopServer hands them
     * to restore().
     */
    private String oldHost, oldPort;

    @Before
    public void startServer() throws Exception {
        server = CarLogServer.start(0);
        // Set only after start() because the port is not known before it; System.setProperty
        // returns the previous value, which is kept for restoring.
        oldHost = System.setProperty(HOST, "127.0.0.1");
        oldPort = System.setProperty(PORT, String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        // Each test gets a new server, and accounts live in that instance's map, so nothing
        // registered in one test carries over to the next.
        server.stop();
        restore(HOST, oldHost);
        restore(PORT, oldPort);
    }

    private static void restore(String key, String value) {
        // A property that was unset is cleared instead, since System.setProperty rejects a null
        // value with a NullPointerException.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Selects the spinner position whose item equals the given string, so the spinner's items must
     * be Strings like "2010", not numbers. With no match the selection stays as it was and nothing
     * fails here; with several matches the last one wins. Screens.idle() runs once after the loop.
     */
    private static void pick(Activity a, int id, String item) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        Screens.idle();
    }

    private Activity openProfile() throws InterruptedException {
        Activity a = Robolectric.buildActivity(UserProfileActivity.class).setup().windowFocusChanged(true).get();
        // Returns only after the status text has left the checking message, so callers read the
        // answer of the account check, such as up_user_not_registered, rather than the
        // placeholder.
        await(() -> !text(a, R.id.up_account_status).equals(a.getString(R.string.up_checking_account_status)));
        return a;
    }

    /**
     * Fills the form on a newly opened profile and clicks save without waiting: callers await
     * isFinishing when the save should succeed and a toast when it should be refused.
     */
    private Activity saveProfile(String user, String password, String make, String model, String year)
            throws InterruptedException {
        Activity a = openProfile();
        ((EditText) a.findViewById(R.id.up_username_text)).setText(user);
        ((EditText) a.findViewById(R.id.up_password_text)).setText(password);
        pick(a, R.id.up_makes, make);
        pick(a, R.id.up_models, model);
        pick(a, R.id.up_years, year);
        a.findViewById(R.id.up_save).performClick();
        return a;
    }

    /**
     * Opens and closes its own DAO on each call, so every read reflects what the screens have
     * stored up to then; a test may call it several times.
     */
    private CarEntity car() {
        CarDAO dao = new CarDAO(context);
        dao.open();
        CarEntity car = dao.loadEntity();
        dao.close();
        return car;
    }

    @Test
    public void registeringFromTheProfileStoresTheCarAndTheAccountIsRegisteredOnReturn() throws Exception {
        // A fresh install starts unregistered; this also makes the test wait for the first account
        // check before saving.
        assertEquals(context.getString(R.string.up_user_not_registered), text(openProfile(), R.id.up_account_status));
        Activity profile = saveProfile("anna", "pw1", "Skoda", "Octavia", "2010");
        // The profile activity finishing is the success signal; the refused save in the last test
        // checks that the activity stays open instead.
        await(profile::isFinishing);
        assertEquals(context.getString(R.string.up_user_is_registered), ShadowToast.getTextOfLatestToast());
        CarEntity car = car();
        assertEquals("Skoda", car.getMake());
        assertEquals("Octavia", car.getModel());
        assertEquals(2010, (int) car.getYear());
        // A newly opened profile must report registered too, not just the toast of the save.
        assertEquals(context.getString(R.string.up_user_is_registered), text(openProfile(), R.id.up_account_status));
    }

    @Test
    public void changingTheRegistrationFromTheProfileChangesTheAccountOnTheServer() throws Exception {
        // Registers anna first and waits for it, so the second save on the same install is a
        // change of registration rather than a new one.
        await(saveProfile("anna", "pw1", "Skoda", "Octavia", "2010")::isFinishing);
        Activity profile = saveProfile("bella", "pw2", "Toyota", "Yaris", "2015");
        await(profile::isFinishing);
        assertEquals(context.getString(R.string.up_registration_changed), ShadowToast.getTextOfLatestToast());
        // getCarOf gives null once no account holds the name, so the old name is gone. The new one
        // reads make:model:year:country, and startsWith leaves the country open because the test
        // never chooses one.
        assertNull(server.getCarOf("anna"));
        assertTrue(server.getCarOf("bella").startsWith("Toyota:Yaris:2015:"));
        assertEquals("Yaris", car().getModel());
        assertEquals(context.getString(R.string.up_user_is_registered), text(openProfile(), R.id.up_account_status));
    }

    @Test
    public void aStoredCarWithoutAnAccountRegistersAndTheNameLosesOnlyItsBadCharacter() throws Exception {
        // Gives the local car the same make, model and year that the form will pick, before any
        // account exists, so only the account is new.
        CarDAO dao = new CarDAO(context);
        dao.open();
        CarEntity car = dao.loadEntity();
        car.setMake("Skoda");
        car.setModel("Octavia");
        car.setYear(2010);
        dao.updateCarEntity(car);
        dao.close();
        // The name holds '#', and the check below expects the server account under "carla": the
        // one bad character removed and the rest kept.
        await(saveProfile("car#la", "pw", "Skoda", "Octavia", "2010")::isFinishing);
        assertTrue(server.getCarOf("carla").startsWith("Skoda:Octavia:2010:"));
    }

    private void newDevice() {
        // Clears the default preferences and deletes the app database named com.braderio.carlog,
        // so the next save acts like a second phone while the server keeps every account.
        prefs.edit().clear().commit();
        context.deleteDatabase("com.braderio.carlog");
    }

    private Activity saveFuel(String mileage, String quantity) {
        // Previous mileage is fixed at 10000, so the figures follow from mileage and quantity:
        // 10500 and 35 give 35 l over 500 km, 7.0 l/100km; 10400 and 32 give 32 l over 400 km,
        // 8.0.
        Activity a = Robolectric.buildActivity(FuelConsumptionRecordActivity.class,
                new Intent().putExtra(FuelConsumptionRecordActivity.EXTRA_NEW, "true")).setup().get();
        ((EditText) a.findViewById(R.id.fc_et_record_previous_mileage)).setText("10000");
        ((EditText) a.findViewById(R.id.fc_et_record_mileage)).setText(mileage);
        ((EditText) a.findViewById(R.id.fc_et_quantity)).setText(quantity);
        // Returns right after the click, so callers that need the server's side wait on
        // webStatsEnabled.
        a.findViewById(R.id.fc_btn_save).performClick();
        return a;
    }

    private void share(String user, String mileage, String quantity, String subject, double cost) throws Exception {
        // Every sharer registers with password pw and a Skoda Octavia 2010, so all of them count
        // as owners of the same car, which the server matches by make and model.
        await(saveProfile(user, "pw", "Skoda", "Octavia", "2010")::isFinishing);
        prefs.edit().putBoolean("shareMyData", true).commit();
        // A Repair record dated now, stored before the fuel save, so that the statistics test can
        // find its subject and cost on the server.
        MaintenanceRecordEntity m = new MaintenanceRecordEntity();
        m.setSubject(subject);
        m.setTotalPrice(cost);
        m.setCategory(MaintenanceCategory.Repair);
        m.setDate(Calendar.getInstance());
        MaintenanceDAO dao = new MaintenanceDAO(context);
        dao.open();
        dao.createMaintenanceRecord(m);
        dao.close();
        Activity fuel = saveFuel(mileage, quantity);
        // Saving the fuel record must move on to the records list.
        assertEquals(FuelConsumptionRecordsActivity.class.getName(),
                shadowOf(fuel).getNextStartedActivity().getComponent().getClassName());
        // webStatsEnabled turning true is the sign the tests use that the data reached the server.
        await(() -> prefs.getBoolean("webStatsEnabled", false));
    }

    @Test
    public void savingAFuelRecordWhileSharingSendsTheDataAndSetsWebStats() throws Exception {
        share("anna", "10500", "35", "Oil change", 80);
        String export = server.getExportOf("anna");
        // The export is the raw XML the app posted, as the server keeps it; 35 l over 500 km must
        // appear as consumption 7.0 beside mileage 10500.0.
        assertTrue(export, export.contains("<mileage>10500.0</mileage>") && export.contains("<consumption>7.0</consumption>"));

        // A password changed only on the phone no longer matches the server account, which answers
        // usernotfound to the exchange; the test then expects webStatsEnabled to drop and the
        // stored export to stay the same.
        prefs.edit().putString("password", "changedElsewhere").commit();
        saveFuel("11000", "30");
        await(() -> !prefs.getBoolean("webStatsEnabled", true));
        assertEquals(export, server.getExportOf("anna"));
    }

    @Test
    public void statisticsShowOtherUsersFiguresForTheCarAndNaWithoutData() throws Exception {
        share("anna", "10500", "35", "Oil change", 80);
        // A second phone, so bella becomes a separate account for the same Skoda Octavia.
        newDevice();
        share("bella", "10400", "32", "Brakes", 120);
        Activity stats = Robolectric.buildActivity(InternetStatisticsActivity.class).setup().windowFocusChanged(true).get();
        String loading = context.getString(R.string.is_ac_avg_cons_loading);
        await(() -> !text(stats, R.id.is_ac_avg_cons_text).equals(loading));
        // The average of anna's 7.0 and bella's 8.0 l/100km is 7.5, from two consumption records
        // on two cars.
        assertEquals("7.5", text(stats, R.id.is_ac_avg_cons_text));
        assertEquals("2", text(stats, R.id.is_num_of_cars_in_systems_text));
        assertEquals("2", text(stats, R.id.is_ac_num_of_c_text));
        LinearLayout box = stats.findViewById(R.id.is_ma_container);
        // Both Repair records are dated at run time, so the server puts them in one month: (80 +
        // 120) / 2 = 100 over 2 records. bella is the one asking, so only anna's Oil change at 80
        // comes back as another user's record.
        assertEquals(2, box.getChildCount());
        assertEquals("100", ((TextView) box.findViewById(R.id.is_ma_avg_text)).getText().toString());
        assertEquals("2", ((TextView) box.findViewById(R.id.is_avg_num_text)).getText().toString());
        assertEquals("Oil change", ((TextView) box.findViewById(R.id.is_ma_subj_text)).getText().toString());
        assertEquals("80", ((TextView) box.findViewById(R.id.is_ma_total_cost_text)).getText().toString());

        // No account has a Fabia, so the server finds no consumption and each figure is expected
        // to show is_na.
        pick(stats, R.id.is_ac_models, "Fabia");
        String na = context.getString(R.string.is_na);
        await(() -> text(stats, R.id.is_ac_avg_cons_text).equals(na));
        assertEquals(na, text(stats, R.id.is_num_of_cars_in_systems_text));
        assertEquals(na, text(stats, R.id.is_ac_num_of_c_text));
    }

    @Test
    public void profileRejectsATakenNameFindsAnExistingAccountAndReportsAnUnknownOne() throws Exception {
        // anna is registered from the first install; the second install then tries the same name
        // with another password.
        await(saveProfile("anna", "pw1", "Skoda", "Octavia", "2010")::isFinishing);
        newDevice();
        Activity taken = saveProfile("anna", "other", "Toyota", "Yaris", "2015");
        // The server answers userexists for a known name with the wrong password; the profile must
        // stay open, keep save enabled and leave the local car at CarDAO.DEFAULT_CAR_MAKE.
        await(() -> context.getString(R.string.up_user_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());
        assertTrue(taken.findViewById(R.id.up_save).isEnabled());
        assertEquals(CarDAO.DEFAULT_CAR_MAKE, car().getMake());

        // The right password makes the server answer found without touching the account, so only
        // the phone's car becomes a Toyota; anna stays a Skoda Octavia on the server.
        await(saveProfile("anna", "pw1", "Toyota", "Yaris", "2015")::isFinishing);
        assertEquals(context.getString(R.string.up_user_is_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Toyota", car().getMake());

        // With a password the server does not hold for anna, the account check on opening reports
        // not registered.
        prefs.edit().putString("password", "pw9").commit();
        assertEquals(context.getString(R.string.up_user_not_registered), text(openProfile(), R.id.up_account_status));
    }
}
