/*
 * Shows fuel consumption as a line chart with two series: each positive recorded consumption value
 * plotted at successive x positions, and a flat line at their mean. The first onResume builds the
 * chart: initChart sets up both series and their renderers, addConsumptionData reads the records
 * and fills the series, and only then is the chart view created from the shared dataset and
 * renderer and added to the layout. Later resumes only repaint, so records saved after the first
 * build are not re-read.
 */
package com.braderio.carloglibrary.activities.reports;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ConsumptionChartActivity extends Activity {

	/**
	 * Null until the first onResume; it also serves as the flag that the chart has already been
	 * built.
	 */
	private GraphicalView mChart;
	
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    
    private XYSeries avgFuelConsumptionChart;
    
    private XYSeriesRenderer avgFuelConsumptionRenderer;
    
    private XYSeries fuelConsumptionChart;
    
    private XYSeriesRenderer fuelConsumptionRenderer;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_chart);
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.rs_fuel_consumption_chart);
		if (mChart == null) {
		    initChart();
		    addConsumptionData();
		    // Both series are filled before this call, and the view draws from the same dataset
		    // and renderer objects held in the fields.
		    mChart = ChartFactory.getLineChartView(this, mDataset, mRenderer);
		    chartLayout.addView(mChart);
		    chartLayout.invalidate();
		    chartLayout.requestLayout();
		} else {
		    mChart.repaint();
		}
	}
    
    /**
     * Series and renderers are added in the same order, because the multi-series renderer pairs
     * each series renderer with the dataset series at the same index; reordering one list without
     * the other would swap colors and point styles.
     */
    private void initChart() {
    	// Fuel consumption initialization
	    fuelConsumptionChart = new XYSeries(getResources().getString(R.string.g_fuel_consumption));

	    mDataset.addSeries(fuelConsumptionChart);
	    
	    fuelConsumptionRenderer = new XYSeriesRenderer();
	    
	    fuelConsumptionRenderer.setColor(Color.GREEN);
	    fuelConsumptionRenderer.setFillPoints(true);
	    fuelConsumptionRenderer.setPointStyle(PointStyle.CIRCLE);

	    mRenderer.addSeriesRenderer(fuelConsumptionRenderer);
	    
	    // Average fuel consumption initialization
	    avgFuelConsumptionChart = new XYSeries(getResources().getString(R.string.g_avg_fuel_consumption));

	    mDataset.addSeries(avgFuelConsumptionChart);
	    
	    avgFuelConsumptionRenderer = new XYSeriesRenderer();
	    
	    avgFuelConsumptionRenderer.setColor(Color.BLUE);
	    
	    mRenderer.addSeriesRenderer(avgFuelConsumptionRenderer);
	    
	    mRenderer.setXTitle(getResources().getString(R.string.g_x_title));
		mRenderer.setYTitle(getResources().getString(R.string.g_y_title));
	}
    
    /**
     * Opens the DAO for this read only and closes it in the finally block, so the connection is
     * released even if reading throws.
     */
    private void addConsumptionData() {
    	FuelConsumptionDAO fuelDAO = new FuelConsumptionDAO(this);
    	try {
    		fuelDAO.open();
	    	List<FuelConsumptionEntity> fuelConsumptionEntities = fuelDAO.getAllFuelConsumptionRecords();
	    	
	    	// i counts the accepted values and is also the next x position, so skipped records
	    	// leave no gaps on the x axis.
	    	int i = 0;
	    	Double avgFuelConsumption = 0.0;
	    	
	    	for (FuelConsumptionEntity entity : fuelConsumptionEntities) {
	    		// Null and non-positive values are skipped; for example consumptions null, 8.0, 0,
	    		// 6.0 give points (0, 8.0) and (1, 6.0), a sum of 14.0 and i = 2.
	    		if (entity.getConsumption() != null && entity.getConsumption() > 0) {
	    			
	    		    fuelConsumptionChart.add(i++, entity.getConsumption());
	    			
	    			avgFuelConsumption += entity.getConsumption();
	    		}
	    	}
	    	
	    	// With no accepted values the average series stays empty and no division by zero
	    	// happens.
	    	if (i > 0) {
		    	avgFuelConsumption /= i;
		    	
		    	// Repeats the mean at each x used above to draw the horizontal line; in the
		    	// example that is (0, 7.0) and (1, 7.0).
		    	for (int j = 0; j < i; j ++) {
		    		avgFuelConsumptionChart.add(j, avgFuelConsumption);
		    	}
	    	}
    	} finally {
    		fuelDAO.close();
    	}
    }

}
