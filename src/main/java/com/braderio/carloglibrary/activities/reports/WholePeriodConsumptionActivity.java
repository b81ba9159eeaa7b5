/*
 * Shows a single summary row covering every monthly fuel consumption report entry: summed mileage,
 * fuel used and cost, and the mean of the monthly average consumptions. It reuses the monthly
 * consumption layout and loads the same monthly report as that screen, then an inner adapter with
 * one item computes the totals each time its row is drawn. The DAO is opened in onCreate and again
 * on each resume, and closed on each pause.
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

public class WholePeriodConsumptionActivity extends Activity {

	private FuelConsumptionDAO dao;
	
	private List<MonthlyConsumptionReportEntity> reportEntities;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_monthly_consumption);
        
        dao = new FuelConsumptionDAO(this);
        dao.open();
        
        ListView listView = (ListView) findViewById(R.id.rs_monthly_consumption_list);
        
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
    
    class RSMCArrayAdapter extends ArrayAdapter<String> {
    	private final Context context;

        public RSMCArrayAdapter(Context context) {
          // A one-element array gives the list exactly one row, at position 0.
          super(context, R.layout.reports_menu_row_layout, new String[1]);
          this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View rowView = inflater.inflate(R.layout.rs_monthly_cons_row_item, parent, false);
          
          // Totals are recomputed from reportEntities on every getView call rather than cached.
          Double totalMileage = 0.0;
          Double avgConsumption = 0.0;
          Double totalQuantity = 0.0;
          Double totalMoney = 0.0;
          
          // Each getter result is unboxed for the sum, so every entry needs non-null values in all
          // four fields.
          for (MonthlyConsumptionReportEntity reportEntity : reportEntities) {
        	  totalMileage += reportEntity.getTotalMileage();
        	  avgConsumption += reportEntity.getAverageConsumption();
        	  totalQuantity += reportEntity.getTotalQuantity();
        	  totalMoney += reportEntity.getTotalCost();
          }
          
          // The average is the unweighted mean of the monthly averages: months averaging 6.0 and
          // 8.0 give 14.0 / 2 = 7.0 regardless of each month's mileage. The guard keeps an empty
          // list from dividing by zero, leaving the value at 0.0.
          if (avgConsumption > 0) {
        	  avgConsumption = avgConsumption / (reportEntities.size());
          }
          
          TextView monthCaption = (TextView) rowView.findViewById(R.id.rs_mc_caption_month);
          
          // The month caption shows the whole-period label; the year caption keeps whatever the
          // layout defines.
          monthCaption.setText(getResources().getString(R.string.rm_whole_period_consumptions));

          TextView totalMileageTextView = (TextView) rowView.findViewById(R.id.rs_mc_total_mileage_value);
          
          totalMileageTextView.setText(Utils.formatDoubleValueForText(totalMileage));
          
          TextView avgConsumptionTextView = (TextView) rowView.findViewById(R.id.rs_mc_average_consumption_value);
          
          avgConsumptionTextView.setText(Utils.formatDoubleValueForText(avgConsumption));
          
          TextView totalQuantityTextView = (TextView) rowView.findViewById(R.id.rs_mc_fuel_amount_used_value);
          
          totalQuantityTextView.setText(Utils.formatDoubleValueForText(totalQuantity));

          TextView totalMoneyTextView = (TextView) rowView.findViewById(R.id.rs_mc_total_money_value);
          
          totalMoneyTextView.setText(Utils.formatDoubleValueForText(totalMoney));          

          return rowView;
        }
    }
}
