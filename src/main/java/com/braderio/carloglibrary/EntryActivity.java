/*
 * Drives the app's home screen: a grid of icon tiles, each opening another activity or running an
 * import or export routine. The constructor calls `fillItems`, which fills
 * `regularIconActivityMap` with tiles keyed by their grid position as a string. Tiles without a
 * target class are also recorded in `irregularIconActivityMap` under a method name. `onCreate`
 * hands the regular map to the grid adapter and resolves clicks through both maps, using
 * reflection for the method-backed tiles. The public `importData` and `exportData` methods open a
 * file dialog on external storage and pass the chosen file or folder to the import dialog or the
 * exporter.
 */
package com.braderio.carloglibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordActivity;
import com.braderio.carloglibrary.activities.fuelconsumption.FuelConsumptionRecordsActivity;
import com.braderio.carloglibrary.activities.importexport.FileDialog;
import com.braderio.carloglibrary.activities.importexport.ImportDataProgressDialog;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordActivity;
import com.braderio.carloglibrary.activities.maintenance.MaintenanceRecordsActivity;
import com.braderio.carloglibrary.activities.profile.UserProfileActivity;
import com.braderio.carloglibrary.activities.reports.ReportsMenuActivity;
import com.braderio.carloglibrary.activities.usersettings.UserSettingsActivity;
import com.braderio.carloglibrary.db.importexport.CarLogImportExport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EntryActivity extends Activity {

    /**
     * Sent to every launched screen under the caller extra, so targets can tell they were opened
     * from this grid.
     */
    public static final String ACTIVITY_INTENT = "entry_activity";
    /**
     * Keys are the decimal grid positions "0", "1" and so on, matching each item's position field.
     * The grid adapter reads this same map, so its size is the tile count.
     */
    protected Map<String, IconTextGridItem> regularIconActivityMap = new HashMap<>();
    /**
     * Maps a public no-argument method name on this activity to the tile that triggers it. The
     * value is the same object stored in the regular map.
     */
    Map<String, IconTextGridItem> irregularIconActivityMap = new HashMap<>();

    /**
     * A non-static inner class, so each tile is created with an enclosing `EntryActivity`
     * instance. It holds resource ids plus either an activity class or, for method tiles, a null
     * class.
     */
    public class IconTextGridItem {
        // icon image resource
        private Integer icon;
        // icon text resource
        private Integer iconText;
        // icon image content description
        private Integer iconPopupDescription;
        // position in the grid view
        private Integer position;
        // activity class
        private Class activityClass;
        /**
         * An extra name that is put as "true" on the launch intent when not null. It is ignored
         * for method tiles.
         */
        private String intentParam;

        public Integer getIcon() {
            return icon;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        public Integer getIconText() {
            return iconText;
        }

        public void setIconText(Integer iconText) {
            this.iconText = iconText;
        }

        public Integer getIconPopupDescription() {
            return iconPopupDescription;
        }

        public void setIconPopupDescription(Integer iconPopupDescription) {
            this.iconPopupDescription = iconPopupDescription;
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public Class getActivityClass() {
            return activityClass;
        }

        public void setActivityClass(Class activityClass) {
            this.activityClass = activityClass;
        }

        public String getIntentParam() {
            return intentParam;
        }

        public void setIntentParam(String intentParam) {
            this.intentParam = intentParam;
        }
    }

    /**
     * Tiles are built here rather than in `onCreate`, so the maps are full before any lifecycle
     * callback reads them.
     */
    public EntryActivity() {
        super();
        // A virtual call, so a subclass override runs instead of the base version. It must add
        // keys contiguously from "0".
        fillItems();
    }

    /**
     * Adds six fixed tiles at positions 0 to 5, then export, import and profile through `addItem`
     * at 6, 7 and 8.
     */
    protected void fillItems() {
        // Define items to put to the screen :

        // Maintenance history
        EntryActivity.IconTextGridItem maintenanceRecordsItem = new EntryActivity.IconTextGridItem();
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
        // This tile's target screen receives this extra set to "true".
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
        reportsItem.setActivityClass(ReportsMenuActivity.class);
        reportsItem.setIcon(R.drawable.reports_menu_icon);
        reportsItem.setIconPopupDescription(R.string.reports_icon_desc);
        reportsItem.setIconText(R.string.reports_icon_text);
        regularIconActivityMap.put("5", reportsItem);

        // export
        addItem(R.drawable.export, R.string.export_icon_desc, R.string.export_icon_text, "exportData");

        // import
        addItem(R.drawable.importdata, R.string.import_icon_desc, R.string.import_icon_text, "importData");

        // profile
        addItem(UserProfileActivity.class, R.drawable.profile, R.string.profile_icon_desc, R.string.profile_icon_text);
    }

    /**
     * Appends a tile at the next free position. With six tiles present, the new tile gets position
     * 6 and key "6". Callers must not leave gaps or reuse keys, or `put` would replace an existing
     * tile.
     */
    protected void addItem(Class activityClass, int icon, int iconPopupDescr, int iconText) {
        EntryActivity.IconTextGridItem item = new EntryActivity.IconTextGridItem();
        // Read before insertion, so position equals the key used on the last line of this method.
        item.setPosition(regularIconActivityMap.size());
        item.setActivityClass(activityClass);
        item.setIcon(icon);
        item.setIconPopupDescription(iconPopupDescr);
        item.setIconText(iconText);
        regularIconActivityMap.put("" + regularIconActivityMap.size(), item);
    }

    /**
     * Appends a tile with no activity class. Clicking it runs the named method through reflection.
     * The name must match a public no-argument method on the runtime class.
     */
    protected void addItem(int icon, int iconPopupDescr, int iconText, String method) {
        EntryActivity.IconTextGridItem item = new EntryActivity.IconTextGridItem();
        item.setPosition(regularIconActivityMap.size());
        item.setIcon(icon);
        item.setIconPopupDescription(iconPopupDescr);
        item.setIconText(iconText);
        regularIconActivityMap.put("" + regularIconActivityMap.size(), item);
        // A second tile using the same method name replaces the first one here, leaving the
        // earlier tile dead on click.
        irregularIconActivityMap.put(method, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        GridView gridview = (GridView) findViewById(R.id.entry_grid_view);
        // The adapter keeps a reference to this map, so tile lookups in the adapter and in the
        // click handler see the same entries.
        final EntryActivityImageButtonAdapter mAdapter = new EntryActivityImageButtonAdapter(this, regularIconActivityMap);
        gridview.setAdapter(mAdapter);

        final Activity activity = this;
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // load corresponded activity
                EntryActivity.IconTextGridItem item = regularIconActivityMap.get("" + position);
                // A null class marks a method tile from the four-argument `addItem`. Its method
                // name is found by matching positions in the irregular map.
                if (item.getActivityClass() == null) {
                    // no target class = need to run custom method like 'exportData', 'importData'
                    for (Map.Entry<String, IconTextGridItem> entry : irregularIconActivityMap.entrySet()) {
                        IconTextGridItem irregularItem = entry.getValue();
                        // Unboxes the stored `Integer`. Since positions are unique, at most one
                        // entry matches.
                        if (irregularItem.getPosition() == position) {
                            try {
                                // `getMethod` only finds public methods, including inherited ones.
                                // This is why `importData` and `exportData` are public and take no
                                // parameters.
                                Method method = activity.getClass().getMethod(entry.getKey());
                                method.invoke(activity);
                                // Stops the search once the method has run. After a failure the
                                // loop continues, but no other entry can match.
                                break;
                            } catch (NoSuchMethodException e) {
                                // Reflection failures are only printed. The user sees no message
                                // and the tap does nothing further.
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Uses the grid's context and the tile's class, so subclasses can point any
                    // tile at their own screens.
                    Intent intent = new Intent(parent.getContext(), item.getActivityClass());
                    intent.putExtra("com.braderio.carlog.caller_activity_param", ACTIVITY_INTENT);
                    if (item.getIntentParam() != null) {
                        intent.putExtra(item.getIntentParam(), "true");
                    }
                    startActivity(intent);
                }
            }
        });

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forces a redraw of the grid children when scrolling stops, or when first visible
                // plus child count exceeds the item count. For example, first 6 plus 4 children is
                // greater than 9 items.
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                if (scrollState == SCROLL_STATE_IDLE || first + count >
                        mAdapter.getCount()) {
                    view.invalidateViews();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // called by reflection from the grid click handler, so it must be public
    public void importData() {
        // Stops with a popup if external storage cannot be read. No dialog is shown in that case.
        if (!Utils.isExternalStorageReadable()) {
            Utils.showPopupLong(getResources().getString(R.string.im_storage_not_readable), this);
            return;
        }
        // The file chooser starts at the external storage root, converted to a path string and
        // back to a `File`.
        File mPath = new File("" + Environment.getExternalStorageDirectory());
        FileDialog fileDialog = new FileDialog(this, mPath,
                getResources().getString(R.string.im_dlg_cap));

        final Activity activity = this;
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                // Import work is handed to the progress dialog for the chosen file. This method
                // returns before the import finishes.
                ImportDataProgressDialog dlg = new ImportDataProgressDialog(activity, file);
                dlg.show();
            }
        });
        // False means files are picked, so the file listener registered above is the one that
        // fires.
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }

    /**
     * Mirrors `importData`, but requires writable storage and asks for a directory instead of a
     * file.
     */
    public void exportData() {
        if (!Utils.isExternalStorageWritable()) {
            Utils.showPopupLong(getResources().getString(R.string.ex_storage_not_writeable), this);
            return;
        }
        File mPath = new File("" + Environment.getExternalStorageDirectory());
        FileDialog fileDialog = new FileDialog(this, mPath,
                getResources().getString(R.string.ex_dlg_cap));

        final Activity activity = this;
        fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener() {
            @Override
            public void directorySelected(final File directory) {
                try {
                    // Runs synchronously in the listener. Any exception from the exporter is
                    // caught below and reported.
                    CarLogImportExport.exportCarLogData(activity, directory);
                    Utils.showPopupLong(getResources().getString(R.string.ex_file_has_been_saved),
                            activity);
                } catch (Exception e) {
                    // Shows the error text with the exception message appended. A null message
                    // appears as "null".
                    Utils.showPopupLong(getResources().getString(R.string.ex_error_while_exporting)
                            + e.getMessage(), activity);
                }
            }
        });
        // True makes the dialog return a directory, which triggers the directory listener
        // registered above.
        fileDialog.setSelectDirectoryOption(true);
        fileDialog.showDialog();
    }

}
