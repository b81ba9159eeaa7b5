/*
 * Creates fuel and maintenance records straight through the app's DAOs, so report and DAO tests
 * have data without using the screens. Each call opens a DAO, writes one entity and closes it
 * again. Both kinds of record get their date at 10:00 on the given day.
 */
package com.braderio.carlog;

import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.db.AbstractCarlogDAO;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenancePart;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Seeds records through the app's DAOs. */
final class TestRecords {

    private static Calendar date(String yyyyMmDd) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // MAINTENANCE_DATE_FORMAT parses the date in yyyy-MM-dd form plus a fixed time of
        // 10:00:00, and both kinds of record use it.
        calendar.setTime(AbstractCarlogDAO.MAINTENANCE_DATE_FORMAT.parse(yyyyMmDd + " 10:00:00"));
        return calendar;
    }

    static void fuel(String date, double previousMileage, double mileage, double quantity, double cost)
            throws Exception {
        FuelConsumptionEntity entity = new FuelConsumptionEntity();
        entity.setDate(date(date));
        entity.setCarId(1L);
        entity.setPreviousMileage(previousMileage);
        entity.setMileage(mileage);
        entity.setQuantity(quantity);
        entity.setTotalPrice(cost);
        // The unit price is worked out from the total: 60 / 40 gives 1.5 for the first seed.
        entity.setUnitPrice(cost / quantity);
        entity.setConsumptionUnits(ConsumptionUnits.liters_per_100_km);
        // Consumption uses the same formula that RulesTest checks, so a record covering 0 km, like
        // the June seed, stores null.
        entity.setConsumption(Utils.countFuelConsumption(quantity, previousMileage, mileage,
                ConsumptionUnits.liters_per_100_km));
        FuelConsumptionDAO dao = new FuelConsumptionDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.createFuelConsumptionEntity(entity);
        dao.close();
    }

    static MaintenanceRecordEntity maintenance(String date, MaintenanceCategory category, double total, double labor,
            double... parts) throws Exception {
        MaintenanceRecordEntity entity = new MaintenanceRecordEntity();
        entity.setDate(date(date));
        entity.setCategory(category);
        // The subject is the category followed by the date, for example Repair 2013-05-04.
        entity.setSubject(category + " " + date);
        entity.setPlace("Garage <Smith & Sons>"); // markup characters must survive export and import
        entity.setTotalPrice(total);
        entity.setLaborPrice(labor);
        // Each extra argument becomes one part named after its price, such as part 20.0.
        for (double price : parts) {
            MaintenancePart part = new MaintenancePart();
            part.setPartName("part " + price);
            part.setPartPrice(price);
            entity.addPart(part);
        }
        MaintenanceDAO dao = new MaintenanceDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.createMaintenanceRecord(entity);
        dao.close();
        // Callers read the record's id and parts from the returned entity, as MaintenanceTest
        // does.
        return entity;
    }
}
