/*
 * Lists one row per monthly fuel consumption report entry, showing month, year, total mileage,
 * average consumption, fuel used and total cost. onCreate opens the DAO, loads the report list
 * into a field and hands it to an inner adapter that reads that field by position. The DAO is
 * opened again on each resume and closed on each pause.
 */
package com.braderio.carloglibrary.activities.reports;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;

import java.util.List;

public class MonthlyConsumptionReportActivity extends Activity {

	private FuelConsumptionDAO dao;
	
	/**
	 * Loaded once in onCreate and not refreshed on resume, so the list shows the data as it was
	 * when the screen was created.
	 */
	private List<MonthlyConsumptionReportEntity> reportEntities;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_monthly_consumption);
        
        dao = new FuelConsumptionDAO(this); 
        dao.open();
        
        ListView listView = (ListView) findViewById(R.id.rs_monthly_consumption_list);
        
        // Must be assigned before the adapter is built, since the adapter constructor reads its
        // size.
        reportEntities = dao.getFuelConsumptionMonthlyReport();
        
        ArrayAdapter<String> adapter = new RSMCArrayAdapter(this);
               
        listView.setAdapter(adapter);
    }
    
    @Override
    protected void onResume() {
    	this.dao.open();
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	this.dao.close();
    	super.onPause();
    }
    
    /**
     * Backs the list with an array of empty strings only to give it an item count; each row's
     * content comes from reportEntities at the same position.
     */
    class RSMCArrayAdapter extends ArrayAdapter<String> {
    	private final Context context;

        public RSMCArrayAdapter(Context context) {
          // The array length equals the number of report entries, so positions 0 to size - 1 map
          // directly onto reportEntities.
          super(context, R.layout.reports_menu_row_layout, new String[reportEntities.size()]);
          this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // A fresh row is inflated on every call; convertView is not reused.
          View rowView = inflater.inflate(R.layout.rs_monthly_cons_row_item, parent, false);
          MonthlyConsumptionReportEntity reportEntity = reportEntities.get(position);
          
          TextView monthCaption = (TextView) rowView.findViewById(R.id.rs_mc_caption_month);
          
          monthCaption.setText(Utils.getMonthFromResource(reportEntity.getMonth()));
          
          TextView yearCaption = (TextView) rowView.findViewById(R.id.rs_mc_caption_year);
          
          // Prefixed with a comma and space so the year reads after the month caption.
          yearCaption.setText(", " + reportEntity.getYear());
          
          TextView totalMileage = (TextView) rowView.findViewById(R.id.rs_mc_total_mileage_value);
          
          totalMileage.setText(Utils.formatDoubleValueForText(reportEntity.getTotalMileage()));
          
          TextView avgConsumption = (TextView) rowView.findViewById(R.id.rs_mc_average_consumption_value);
          
          avgConsumption.setText(Utils.formatDoubleValueForText(reportEntity.getAverageConsumption()));
          
          TextView totalQuantity = (TextView) rowView.findViewById(R.id.rs_mc_fuel_amount_used_value);
          
          totalQuantity.setText(Utils.formatDoubleValueForText(reportEntity.getTotalQuantity()));

          TextView totalMoney = (TextView) rowView.findViewById(R.id.rs_mc_total_money_value);
          
          totalMoney.setText(Utils.formatDoubleValueForText(reportEntity.getTotalCost()));          

          return rowView;
        }
    }
}
