/*
 * Shows the monthly maintenance report as nested views: one block per month with its total, labor
 * and parts costs, and inside each block one row per maintenance category with the same three
 * costs. The DAO is a MaintenanceDAO created in initDAO and reached through getDAO. childOnCreate
 * loads the whole report from it and inflates every month and category row at once, with no
 * adapter, so the number of views grows with months times categories.
 */
package com.braderio.carloglibrary.activities.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.AbstractCarLogDAOActivity;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;

import java.util.List;

public class MonthlyMaintenanceReportActivity extends AbstractCarLogDAOActivity {

	protected List<MonthlyMaintenanceReportEntity> reportEntities;
	
	@Override
	protected void initDAO() {
		dao = new MaintenanceDAO(this);
	}
	
	/**
	 * Casts the inherited dao field; this holds because initDAO here stores a MaintenanceDAO.
	 */
	protected MaintenanceDAO getDAO() {
		return (MaintenanceDAO) dao;
	}
	
	@Override
	protected void childOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.rs_monthly_maintenance_list);
		
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.rs_mm_layout);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Read once when the screen is created; later changes are not picked up by this screen.
		reportEntities = getDAO().getMaintenanceMonthlyReport();
	      
	    for (MonthlyMaintenanceReportEntity reportEntity : reportEntities) {
	    	
	    	// Inflated against parentLayout without attaching, so the row gets that parent's
	    	// layout parameters; it is attached only after its category rows are filled.
	    	RelativeLayout child = (RelativeLayout) inflater.inflate(R.layout.rs_monthly_maint_row_item, parentLayout, false);
	    	
	    	TextView monthCaption = (TextView) child.findViewById(R.id.rs_mm_caption_month);
	          
			monthCaption.setText(Utils.getMonthFromResource(reportEntity.getMonth()));
	          
			TextView yearCaption = (TextView) child.findViewById(R.id.rs_mm_caption_year);
			  
			yearCaption.setText(", " + reportEntity.getYear());
			
			TextView totalCost = (TextView) child.findViewById(R.id.rs_mm_total_cost_value);
			  
			totalCost.setText(Utils.formatDoubleValueForText(reportEntity.getMonthTotalCost()));
			
			TextView totalLaborCost = (TextView) child.findViewById(R.id.rs_mm_total_labor_cost_value);
			  
			totalLaborCost.setText(Utils.formatDoubleValueForText(reportEntity.getMonthTotalLaborCost()));
			
			TextView totalPartsCost = (TextView) child.findViewById(R.id.rs_mm_total_parts_cost_value);
			  
			totalPartsCost.setText(Utils.formatDoubleValueForText(reportEntity.getMonthTotalPartsCost()));
			
			LinearLayout categoryLayout = (LinearLayout) child.findViewById(R.id.rs_mm_category_list);
			
			List<MonthlyMaintenanceCategoryEntity> categoryEntities = reportEntity.getMonthlyMaintCategoryEntityList();
			
			// The entity starts this list as an empty ArrayList, so unless it is replaced, a month
			// without categories simply shows no category rows.
			for (MonthlyMaintenanceCategoryEntity categoryEntity : categoryEntities) {
				
				// Also inflated with parentLayout for its layout parameters, although it is added
				// to categoryLayout below.
				RelativeLayout categoryLayoutChild = (RelativeLayout) inflater.inflate(R.layout.rs_mm_category_row_item, parentLayout, false);
				
				TextView categoryCaption =  (TextView) categoryLayoutChild.findViewById(R.id.rs_mm_caption_category);
		          
				categoryCaption.setText(Utils.getTranslatedMaintenanceCategoryString(getResources(),categoryEntity.getCategory()));
				
				TextView catTotalCost = (TextView) categoryLayoutChild.findViewById(R.id.rs_mm_cat_total_cost_value);
				  
				catTotalCost.setText(Utils.formatDoubleValueForText(categoryEntity.getMonthCategoryTotalCost()));
				
				TextView catTotalLaborCost = (TextView) categoryLayoutChild.findViewById(R.id.rs_mm_cat_total_labor_cost_value);
				  
				catTotalLaborCost.setText(Utils.formatDoubleValueForText(categoryEntity.getMonthCategoryLaborCost()));
				
				TextView catTotalPartsCost = (TextView) categoryLayoutChild.findViewById(R.id.rs_mm_cat_total_parts_cost_value);
				  
				catTotalPartsCost.setText(Utils.formatDoubleValueForText(categoryEntity.getMonthCategoryPartsCost()));
				
				categoryLayout.addView(categoryLayoutChild);
			}
			
			// Month blocks are added in the order the DAO returned the months.
			parentLayout.addView(child);
	    }
	    // Requests one redraw after all blocks are added.
	    parentLayout.invalidate();
	}
}
