/*
 * Shows the report menu as a list of six labels and opens the matching report screen when one is
 * tapped. The click listener picks the target activity by list position, and the adapter draws the
 * labels from an array of string resource IDs in the same order, so both must be kept aligned when
 * an entry is added, removed or moved.
 */
package com.braderio.carloglibrary.activities.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.internet.InternetStatisticsActivity;

public class ReportsMenuActivity extends Activity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_menu);
        
        ListView listView = (ListView) findViewById(R.id.rm_menu_list);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = null;
				
				// Position indexes the label array below: 0 monthly consumption, 1 whole-period
				// consumption, 2 monthly maintenance, 3 whole-period maintenance, 4 consumption
				// charts, 5 internet statistics.
				switch (position) {
					case 0: {
						intent = new Intent(view.getContext(), MonthlyConsumptionReportActivity.class);
						break;
					}
					case 1: {
						intent = new Intent(view.getContext(), WholePeriodConsumptionActivity.class);
						break;
					}
					case 2: {
						intent = new Intent(view.getContext(), MonthlyMaintenanceReportActivity.class);
						break;
					}
					case 3: {
						intent = new Intent(view.getContext(), WholePeriodMaintenanceReportActivity.class);
						break;
					}
					case 4: {
						intent = new Intent(view.getContext(), ConsumptionChartActivity.class);
						break;
					}
					case 5: {
						intent = new Intent(view.getContext(), InternetStatisticsActivity.class);
						break;
					}					
					// Any other position leaves intent null, so nothing is started.
					default:
				}
				
				if (intent != null) {
					startActivity(intent);
				}
			}
        });
        
        // The order of these IDs must match the switch cases above.
        ArrayAdapter<String> adapter = new RSArrayAdapter(
        		this, new Integer[] {
        		 R.string.rm_monthly_consumptions, 
        		 R.string.rm_whole_period_consumptions,
        		 R.string.rm_monthly_maintenance_reports, 
        		 R.string.rm_whole_period_maintenance_reports, 
        		 R.string.rm_consumption_charts,
        		 R.string.rm_internet_statistics});
        listView.setAdapter(adapter);
    }
    
    /**
     * Holds string resource IDs rather than text; the superclass gets an empty array of the same
     * length only for its item count.
     */
    protected class RSArrayAdapter extends ArrayAdapter<String> {
    	private final Context context;
    	private final Integer[] values;

        public RSArrayAdapter(Context context, Integer[] values) {
          super(context, R.layout.reports_menu_row_layout, new String[values.length]);
          this.context = context;
          this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View rowView = inflater.inflate(R.layout.reports_menu_row_layout, parent, false);
          TextView textView = (TextView) rowView.findViewById(R.id.rm_menu_label);
          
          // values[position] unboxes to int, so the setText overload that takes a resource ID is
          // used and the label is looked up in the app resources.
          textView.setText(values[position]);

          return rowView;
        }
      }

}
