/*
 * Shows the reports menu as a list of five string entries and opens one report screen per row. It
 * reuses the superclass's `onCreate`, then sets its own layout, click handler and adapter. Row
 * positions in the click switch must follow the order of the string resources given to the
 * adapter.
 */
package com.braderio.carlog.activities.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.reports.ConsumptionChartActivity;
import com.braderio.carloglibrary.activities.reports.MonthlyConsumptionReportActivity;
import com.braderio.carloglibrary.activities.reports.MonthlyMaintenanceReportActivity;
import com.braderio.carloglibrary.activities.reports.ReportsMenuActivity;
import com.braderio.carloglibrary.activities.reports.WholePeriodConsumptionActivity;
import com.braderio.carloglibrary.activities.reports.WholePeriodMaintenanceReportActivity;

public class FreeReportsMenuActivity extends ReportsMenuActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called first so the base activity setup runs. The `setContentView` that follows then
        // decides which layout this screen finally shows, and this list is found in that layout.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reports_menu);
        ListView listView = (ListView) findViewById(R.id.rm_menu_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = null;
                // Position n opens the report for the nth string in the adapter array. For
                // example, row 4 is `rm_consumption_charts` and maps to
                // `ConsumptionChartActivity`, so adding or reordering rows means editing both
                // places together.
                switch (position) {
                    case 0:
                        intent = new Intent(view.getContext(), MonthlyConsumptionReportActivity.class);
                        break;
                    case 1:
                        intent = new Intent(view.getContext(), WholePeriodConsumptionActivity.class);
                        break;
                    case 2:
                        intent = new Intent(view.getContext(), MonthlyMaintenanceReportActivity.class);
                        break;
                    case 3:
                        intent = new Intent(view.getContext(), WholePeriodMaintenanceReportActivity.class);
                        break;
                    case 4:
                        intent = new Intent(view.getContext(), ConsumptionChartActivity.class);
                        break;
                }
                // A position with no case leaves the intent null, so the tap is ignored rather
                // than starting anything.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // Create the array of strings for the menu
        ArrayAdapter<String> adapter = new RSArrayAdapter(this, new Integer[] {R.string.rm_monthly_consumptions,
                R.string.rm_whole_period_consumptions, R.string.rm_monthly_maintenance_reports,
                R.string.rm_whole_period_maintenance_reports,
                R.string.rm_consumption_charts});
        // The adapter is attached after the listener. Both act only on this list, so the order of
        // these two steps does not affect which row opens which screen.
        listView.setAdapter(adapter);
    }
}
