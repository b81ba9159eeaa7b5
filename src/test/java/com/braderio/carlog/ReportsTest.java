/*
 * Checks the report screens against a fixed data set. seed stores three fuel records and three
 * maintenance records before every test. open taps a row of the free reports menu and builds the
 * activity that row starts, and the tests then read the report views or the chart's dataset. Every
 * expected number in the assertions is worked out from the seeded values, so any change to seed
 * means working them out again.
 */
package com.braderio.carlog;

import static com.braderio.carlog.TestRecords.fuel;
import static com.braderio.carlog.TestRecords.maintenance;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braderio.carlog.activities.reports.FreeReportsMenuActivity;
import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.activities.internet.InternetStatisticsActivity;
import com.braderio.carloglibrary.activities.reports.ConsumptionChartActivity;
import com.braderio.carloglibrary.activities.reports.MonthlyConsumptionReportActivity;
import com.braderio.carloglibrary.activities.reports.MonthlyMaintenanceReportActivity;
import com.braderio.carloglibrary.activities.reports.ReportsMenuActivity;
import com.braderio.carloglibrary.activities.reports.WholePeriodConsumptionActivity;
import com.braderio.carloglibrary.activities.reports.WholePeriodMaintenanceReportActivity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Runs before each test. The May fuel records give 8 and 6 litres per 100 km (40 litres over
     * 500 km, 30 over 500 km), and the June record covers 0 km, so its consumption stays null. For
     * maintenance, May has a Repair with total 100, labor 50 and parts 20 and 30, plus a Repair
     * with total 60 and labor 60; June has a car wash of 10.
     */
    @Before
    public void seed() throws Exception {
        fuel("2013-05-03", 1000, 1500, 40, 60);
        fuel("2013-05-20", 1500, 2000, 30, 45);
        fuel("2013-06-10", 2000, 2000, 10, 15);
        maintenance("2013-05-04", MaintenanceCategory.Repair, 100, 50, 20, 30);
        maintenance("2013-05-15", MaintenanceCategory.Repair, 60, 60);
        maintenance("2013-06-01", MaintenanceCategory.CarWash, 10, 10);
    }

    /** The texts of the given views under root, joined by spaces. */
    private static String texts(View root, int... ids) {
        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            // A space goes in only once the builder holds text, so the result has no leading
            // space.
            builder.append(builder.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return builder.toString();
    }

    /** Opens the free reports menu, taps the row and builds the screen it starts. */
    private ActivityController<? extends Activity> open(int row) throws Exception {
        Activity menu = Robolectric.buildActivity(FreeReportsMenuActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.rm_menu_list);
        // The clicked view comes from getView with no convertView, standing in for the row a user
        // would tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(menu).getNextStartedActivity();
        // The class is looked up by name from the started intent, so any menu row works here
        // without a map of classes.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup();
    }

    @Test
    public void eachMenuRowOpensItsReport() throws Exception {
        // labels and screens share indexes: entry i of each belongs to menu row i.
        int[] labels = { R.string.rm_monthly_consumptions, R.string.rm_whole_period_consumptions,
                R.string.rm_monthly_maintenance_reports, R.string.rm_whole_period_maintenance_reports,
                R.string.rm_consumption_charts, R.string.rm_internet_statistics };
        Class<?>[] screens = { MonthlyConsumptionReportActivity.class, WholePeriodConsumptionActivity.class,
                MonthlyMaintenanceReportActivity.class, WholePeriodMaintenanceReportActivity.class,
                ConsumptionChartActivity.class, InternetStatisticsActivity.class };
        // The free menu is checked first, then the full one; both use the same list id.
        for (Class<? extends Activity> menuClass : new Class[] { FreeReportsMenuActivity.class, ReportsMenuActivity.class }) {
            Activity menu = Robolectric.buildActivity(menuClass).setup().get();
            ListView list = (ListView) menu.findViewById(R.id.rm_menu_list);
            // The full menu has six rows and the free one five, so the free menu covers only the
            // first five labels and screens, without internet statistics.
            assertEquals(menuClass == ReportsMenuActivity.class ? 6 : 5, list.getAdapter().getCount());
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                View view = list.getAdapter().getView(row, null, list);
                assertEquals(menu.getString(labels[row]), ((TextView) view).getText().toString());
                list.performItemClick(view, row, row);
                // Each click's started intent is taken off the queue here, so the next row is
                // checked against its own start.
                assertEquals(screens[row].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void consumptionReportsSumEachMonthAndTheWholePeriod() throws Exception {
        int[] ids = { R.id.rs_mc_caption_month, R.id.rs_mc_caption_year, R.id.rs_mc_total_mileage_value,
                R.id.rs_mc_average_consumption_value, R.id.rs_mc_fuel_amount_used_value, R.id.rs_mc_total_money_value };
        // Row 0 of the free menu is the monthly consumption report.
        ListView list = (ListView) open(0).get().findViewById(R.id.rs_monthly_consumption_list);
        assertEquals(2, list.getAdapter().getCount());
        // For May: 500 + 500 km, the average of 8 and 6 is 7, 40 + 30 litres and 60 + 45 money.
        // June has 0 km and 0 consumption but still counts its 10 litres and 15.
        assertEquals("May , 2013 1000 7 70 105", texts(list.getAdapter().getView(0, null, list), ids));
        assertEquals("June , 2013 0 0 10 15", texts(list.getAdapter().getView(1, null, list), ids));

        Activity whole = open(1).get();
        list = (ListView) whole.findViewById(R.id.rs_monthly_consumption_list);
        assertEquals(1, list.getAdapter().getCount());
        // For the whole period, 1000 km, 80 litres and 120 money are summed over all three
        // records; the 3.5 average equals the mean of the monthly averages 7 and 0.
        assertEquals(whole.getString(R.string.rm_whole_period_consumptions) + " 1000 3.5 80 120",
                texts(list.getAdapter().getView(0, null, list), R.id.rs_mc_caption_month,
                        R.id.rs_mc_total_mileage_value, R.id.rs_mc_average_consumption_value,
                        R.id.rs_mc_fuel_amount_used_value, R.id.rs_mc_total_money_value));
    }

    @Test
    public void maintenanceReportsSumPartsOncePerRecord() throws Exception {
        int[] category = { R.id.rs_mm_caption_category, R.id.rs_mm_cat_total_cost_value,
                R.id.rs_mm_cat_total_labor_cost_value, R.id.rs_mm_cat_total_parts_cost_value };
        // Row 2 is the monthly maintenance report, with one child of rs_mm_layout per month.
        ViewGroup months = (ViewGroup) open(2).get().findViewById(R.id.rs_mm_layout);
        assertEquals(2, months.getChildCount());
        // Entries alternate between month line and category line for i = 0 and 1. May totals 100 +
        // 60 = 160, labor 50 + 60 = 110 and parts 20 + 30 = 50, each part counted once; June is
        // one car wash of 10 with no parts.
        String[] expected = { "May , 2013 160 110 50", "Repair 160 110 50", "June , 2013 10 10 0", "Car wash 10 10 0" };
        for (int i = 0; i < 2; i++) {
            View month = months.getChildAt(i);
            assertEquals(expected[2 * i], texts(month, R.id.rs_mm_caption_month, R.id.rs_mm_caption_year,
                    R.id.rs_mm_total_cost_value, R.id.rs_mm_total_labor_cost_value, R.id.rs_mm_total_parts_cost_value));
            ViewGroup categories = (ViewGroup) month.findViewById(R.id.rs_mm_category_list);
            // Each month holds a single category: Repair in May, car wash in June.
            assertEquals(1, categories.getChildCount());
            assertEquals(expected[2 * i + 1], texts(categories.getChildAt(0), category));
        }

        Activity whole = open(3).get();
        // The whole period adds both months: 160 + 10, 110 + 10 and 50 + 0.
        assertEquals("170 120 50", texts(whole.findViewById(R.id.rs_wp_layout), R.id.rs_wp_total_cost_value,
                R.id.rs_wp_total_labor_cost_value, R.id.rs_wp_total_parts_cost_value));
        ViewGroup categories = (ViewGroup) whole.findViewById(R.id.rs_wp_category_list);
        assertEquals(2, categories.getChildCount());
        // Category rows match the monthly ones in order and sums, since each category occurs in
        // only one month.
        assertEquals(expected[1], texts(categories.getChildAt(0), category));
        assertEquals(expected[3], texts(categories.getChildAt(1), category));
    }

    @Test
    public void chartHasAPointPerPositiveConsumptionAndAFlatAverage() throws Exception {
        // Row 4 is the consumption chart.
        ActivityController<? extends Activity> chart = open(4);
        chart.pause().resume();
        // mDataset is a private field of the chart activity, so it is read by reflection.
        XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(chart.get(), "mDataset");
        assertEquals(2, dataset.getSeries().size());
        StringBuilder points = new StringBuilder();
        for (XYSeries series : dataset.getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                points.append(series.getX(i)).append(':').append(series.getY(i)).append(' ');
            }
        }
        // The first series has one point per record with a positive consumption, with x counting
        // from 0: 8 and 6, while the June record with null consumption gives none. The second
        // series holds the average, 7, at the same x values.
        assertEquals("0.0:8.0 1.0:6.0 0.0:7.0 1.0:7.0 ", points.toString());
    }
}
