/*
 * Builds the main menu grid for this app by overriding how the base entry screen fills its tile
 * map, while the base class still handles layout, clicks and import/export. `fillItems` is called
 * from the `EntryActivity` constructor and does not call super, so it alone defines all nine
 * tiles. Six tiles get explicit positions 0 to 5 with matching string keys. The three `addItem`
 * calls take positions 6, 7 and 8 from the map size. The reports tile targets
 * `FreeReportsMenuActivity`.
 */
package com.braderio.carlog.activities;

import com.braderio.carlog.activities.reports.FreeReportsMenuActivity;
import com.braderio.carloglibrary.EntryActivity;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordsActivity;
import com.braderio.carloglibrary.activities.profile.UserProfileActivity;
import com.braderio.carloglibrary.activities.usersettings.UserSettingsActivity;

public class FreeEntryActivity extends EntryActivity {
    /**
     * Runs during the superclass constructor, before any subclass field initializers would run.
     * Any fields an override relies on must therefore belong to `EntryActivity`, whose maps are
     * already built at that point.
     */
    @Override
    protected void fillItems() {
        // Define items to put to the screen :

        // Maintenance history
        EntryActivity.IconTextGridItem maintenanceRecordsItem = new EntryActivity.IconTextGridItem();
        // The position and the map key must be the same number. The adapter and the click handler
        // both look a tile up by its grid position turned into a string, for example position 0
        // becomes key "0".
        maintenanceRecordsItem.setPosition(0);
        maintenanceRecordsItem.setActivityClass(MaintenanceRecordsActivity.class);
        maintenanceRecordsItem.setIcon(R.drawable.maintenance_records);
        maintenanceRecordsItem.setIconPopupDescription(R.string.maintenance_records_icon_desc);
        maintenanceRecordsItem.setIconText(R.string.maintenance_records_icon_text);
        regularIconActivityMap.put("0", maintenanceRecordsItem);

        // new maintenance item
        EntryActivity.IconTextGridItem itemNewMaintenanceRecord = new EntryActivity.IconTextGridItem();
        itemNewMaintenanceRecord.setPosition(1);
        itemNewMaintenanceRecord.setActivityClass(MaintenanceRecordActivity.class);
        itemNewMaintenanceRecord.setIcon(R.drawable.new_maintenance);
        itemNewMaintenanceRecord.setIconPopupDescription(R.string.new_maintenance_icon_desc);
        itemNewMaintenanceRecord.setIconText(R.string.new_maintenance_icon_text);
        // On a click, this name is sent as an intent extra with the value "true", which lets
        // `MaintenanceRecordActivity` tell a new record from one opened from the history list.
        itemNewMaintenanceRecord.setIntentParam("com.braderio.carlog.maintenance_new");
        regularIconActivityMap.put("1", itemNewMaintenanceRecord);

        // Fuel consumption
        EntryActivity.IconTextGridItem fuelConsRecordsItem = new EntryActivity.IconTextGridItem();
        fuelConsRecordsItem.setPosition(2);
        fuelConsRecordsItem.setActivityClass(FuelConsumptionRecordsActivity.class);
        fuelConsRecordsItem.setIcon(R.drawable.fuel_consumption);
        fuelConsRecordsItem.setIconPopupDescription(R.string.fuel_comsumption_icon_desc);
        fuelConsRecordsItem.setIconText(R.string.fuel_comsumption_icon_text);
        regularIconActivityMap.put("2", fuelConsRecordsItem);

        // new fuel consumption item
        EntryActivity.IconTextGridItem fuelConsRecordItem = new EntryActivity.IconTextGridItem();
        fuelConsRecordItem.setPosition(3);
        fuelConsRecordItem.setActivityClass(FuelConsumptionRecordActivity.class);
        fuelConsRecordItem.setIcon(R.drawable.new_fuel_fillment);
        fuelConsRecordItem.setIconPopupDescription(R.string.new_fc_icon_desc);
        fuelConsRecordItem.setIconText(R.string.new_fc_icon_text);
        // Same pattern as the maintenance tile: the fuel record screen receives this extra set to
        // "true".
        fuelConsRecordItem.setIntentParam("com.braderio.carlog.fc_new");
        regularIconActivityMap.put("3", fuelConsRecordItem);

        // user settings screen
        EntryActivity.IconTextGridItem userSettingsItem = new EntryActivity.IconTextGridItem();
        userSettingsItem.setPosition(4);
        userSettingsItem.setActivityClass(UserSettingsActivity.class);
        userSettingsItem.setIcon(R.drawable.user_settings_icon);
        userSettingsItem.setIconPopupDescription(R.string.new_us_icon_desc);
        userSettingsItem.setIconText(R.string.new_us_icon_text);
        regularIconActivityMap.put("4", userSettingsItem);

        // Reports
        EntryActivity.IconTextGridItem reportsItem = new EntryActivity.IconTextGridItem();
        reportsItem.setPosition(5);
        // This is the only tile that differs from the library version.
        reportsItem.setActivityClass(FreeReportsMenuActivity.class);
        reportsItem.setIcon(R.drawable.reports_menu_icon);
        reportsItem.setIconPopupDescription(R.string.reports_icon_desc);
        reportsItem.setIconText(R.string.reports_icon_text);
        // After six explicit entries the map size is 6. The export, import and profile `addItem`
        // calls therefore land at keys and positions "6", "7" and "8", so the explicit keys must
        // stay gapless from 0.
        regularIconActivityMap.put("5", reportsItem);

        // export
        addItem(R.drawable.export, R.string.export_icon_desc, R.string.export_icon_text, "exportData");

        // import
        addItem(R.drawable.importdata, R.string.import_icon_desc, R.string.import_icon_text, "importData");

        // profile
        addItem(UserProfileActivity.class, R.drawable.profile, R.string.profile_icon_desc, R.string.profile_icon_text);
    }
}
