/*
 * Builds a whole-period maintenance summary from the same monthly report data its parent class
 * uses. It loads every monthly entity, adds each month's totals into three running sums, and
 * merges each month's per-category entries into one entry per category, keyed by category in
 * first-seen order. The grand totals fill the fixed summary row in the layout. Then one inflated
 * row per merged category is appended to that row's category list.
 */
package com.braderio.carloglibrary.activities.reports;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Displays maintenance report for whole period.
 * Extends MonthlyMaintenanceReportActivity and sums up all monthly entries.
 */
public class WholePeriodMaintenanceReportActivity extends MonthlyMaintenanceReportActivity {

	/**
	 * Replaces the parent's screen content. The inherited reportEntities field is reassigned here
	 * from the DAO's monthly report.
	 */
	@Override
	protected void childOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rs_wp_maintenance_list);
        
        LinearLayout viewLayout = (LinearLayout)findViewById(R.id.rs_wp_layout);
        
		RelativeLayout rowLayout;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Every month in the report feeds the totals below. An empty list leaves all three sums at
        // zero and adds no category rows.
        reportEntities = getDAO().getMaintenanceMonthlyReport();
        
        Double totalCost = 0d;
        Double totalLaborCost = 0d;
        Double totalPartsCost = 0d;
	
        // LinkedHashMap keeps categories in the order they first appear across the months, and
        // that order becomes the display order of the category rows.
        Map<MaintenanceCategory, MonthlyMaintenanceCategoryEntity> resultCategoryEntityMap = new LinkedHashMap<MaintenanceCategory, MonthlyMaintenanceCategoryEntity>();
        
        for (MonthlyMaintenanceReportEntity entity : reportEntities){
    	
            totalCost += entity.getMonthTotalCost();
            totalLaborCost += entity.getMonthTotalLaborCost();
            totalPartsCost += entity.getMonthTotalPartsCost();
    	
            for (MonthlyMaintenanceCategoryEntity categoryEntity : entity.getMonthlyMaintCategoryEntityList()){
        	
            	// The first entity met for a category is stored as it is and becomes the
            	// accumulator that later months add into. For example, labor 50 in one month and
            	// 30 in another leaves 80 on that stored entity.
            	MonthlyMaintenanceCategoryEntity resultingCategoryEntity = resultCategoryEntityMap.get(categoryEntity.getCategory());

            	if (resultingCategoryEntity == null){
            		// result map does not contain such entity yet
                	resultCategoryEntityMap.put(categoryEntity.getCategory(), categoryEntity);
            	} else {
            		//different entries may point to/ may contain some info about same category. In this case all info will be summed up
                	resultingCategoryEntity.setMonthCategoryLaborCost(resultingCategoryEntity.getMonthCategoryLaborCost() + categoryEntity.getMonthCategoryLaborCost());
                	resultingCategoryEntity.setMonthCategoryPartsCost(resultingCategoryEntity.getMonthCategoryPartsCost() + categoryEntity.getMonthCategoryPartsCost());
                	resultingCategoryEntity.setMonthCategoryTotalCost(resultingCategoryEntity.getMonthCategoryTotalCost() + categoryEntity.getMonthCategoryTotalCost());
            	}
            }
        }
        
        // The summary row is looked up inside the already-set layout rather than inflated, so its
        // three value views are filled in place.
        rowLayout = (RelativeLayout)viewLayout.findViewById(R.id.rs_wp_maint_row_item);
        
        TextView valueView;
				
        valueView = (TextView)rowLayout.findViewById(R.id.rs_wp_total_cost_value);
        valueView.setText(Utils.formatDoubleValueForText(totalCost));

        valueView = (TextView)rowLayout.findViewById(R.id.rs_wp_total_labor_cost_value);
        valueView.setText(Utils.formatDoubleValueForText(totalLaborCost));

        valueView = (TextView)rowLayout.findViewById(R.id.rs_wp_total_parts_cost_value);
        valueView.setText(Utils.formatDoubleValueForText(totalPartsCost));

        viewLayout.invalidate();
		
        for (Map.Entry<MaintenanceCategory, MonthlyMaintenanceCategoryEntity> entry : resultCategoryEntityMap.entrySet()){
        	// Every category row goes into this same list container inside the summary row.
        	LinearLayout categoryLayout = (LinearLayout)rowLayout.findViewById(R.id.rs_wp_category_list);
				
        	// viewLayout is passed only to supply layout params, since attachToRoot is false. The
        	// row is attached to categoryLayout further down instead.
        	RelativeLayout categoryItemLayout = (RelativeLayout)inflater.inflate(R.layout.rs_mm_category_row_item, viewLayout, false);
				
        	TextView captionView;
				
        	captionView = (TextView)categoryItemLayout.findViewById(R.id.rs_mm_caption_category);
        	// The caption is the category's translated string, looked up through the activity's
        	// resources.
        	captionView.setText(Utils.getTranslatedMaintenanceCategoryString(getResources(), entry.getValue().getCategory()));
				
            valueView = (TextView)categoryItemLayout.findViewById(R.id.rs_mm_cat_total_cost_value);
            valueView.setText(Utils.formatDoubleValueForText(entry.getValue().getMonthCategoryTotalCost()));

            valueView = (TextView)categoryItemLayout.findViewById(R.id.rs_mm_cat_total_labor_cost_value);
            valueView.setText(Utils.formatDoubleValueForText(entry.getValue().getMonthCategoryLaborCost()));

            valueView = (TextView)categoryItemLayout.findViewById(R.id.rs_mm_cat_total_parts_cost_value);
            valueView.setText(Utils.formatDoubleValueForText(entry.getValue().getMonthCategoryPartsCost()));				
				
            categoryLayout.addView(categoryItemLayout);
        }
	}
}
