/*
 * Checks rules of the shared library without any screens: the fuel consumption formula, converting
 * a stored record between litres per 100 km and miles per gallon, and the parser for the export
 * XML. Each test calls the library code directly on values built in place.
 */
package com.braderio.carlog;

import static com.braderio.carloglibrary.Utils.countFuelConsumption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.db.importexport.CarLogParser;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final ConsumptionUnits LITRES = ConsumptionUnits.liters_per_100_km;
    private static final ConsumptionUnits MPG = ConsumptionUnits.miles_per_gallon;

    @Test
    public void consumptionIsCountedInBothUnitsOnlyOverAPositiveDistance() {
        // 40 litres over 1500 - 1000 = 500 km gives 40 / 500 * 100 = 8.
        assertEquals(8.0, countFuelConsumption(40.0, 1000.0, 1500.0, LITRES), 1e-9);
        // In miles per gallon the ratio is turned round: 300 miles on 10 gallons gives 30.
        assertEquals(30.0, countFuelConsumption(10.0, 1000.0, 1300.0, MPG), 1e-9);
        // A distance of zero or less, or a null quantity, yields null rather than a number.
        assertNull(countFuelConsumption(40.0, 1500.0, 1500.0, LITRES));
        assertNull(countFuelConsumption(10.0, 1500.0, 1200.0, MPG));
        assertNull(countFuelConsumption(null, 1000.0, 1500.0, LITRES));
    }

    @Test
    public void aRecordIsConvertedToTheOtherUnitsAndBack() {
        FuelConsumptionEntity record = new FuelConsumptionEntity();
        record.setQuantity(40.0);
        record.setPreviousMileage(1000.0);
        record.setMileage(1500.0);
        record.setConsumption(8.0);
        record.setConsumptionUnits(LITRES);
        // The conversion changes the quantity, both mileages, the consumption and the unit on the
        // record itself.
        Utils.updateFuelConsumptionRecordForUnits(record, MPG);
        // 40 litres becomes 10.57 gallons, and 1000 and 1500 km become 621.37 and 932.06 miles;
        // quantity and mileages are kept to two decimals, consumption to more.
        assertEquals("10.57 621.37 932.06 29.39357 miles_per_gallon", describe(record));
        Utils.updateFuelConsumptionRecordForUnits(record, LITRES);
        // Converting back starts from the rounded values, so quantity returns as 40.01 and
        // consumption as 8.002 instead of 40 and 8, while the mileages come back exactly.
        assertEquals("40.01 1000.0 1500.0 8.002 liters_per_100_km", describe(record));
    }

    private static String describe(FuelConsumptionEntity record) {
        return record.getQuantity() + " " + record.getPreviousMileage() + " " + record.getMileage() + " "
                + record.getConsumption() + " " + record.getConsumptionUnits();
    }

    @Test
    public void theParserSkipsTagsItDoesNotKnow() throws Exception {
        // Unknown elements appear beside the records (Note), inside a record (extra, with nested
        // children and text), inside and beside a part (colour, Box) and inside a fuel record
        // (station).
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CarLogDataExport><MaintenanceRecords>"
                + "<Note><a>1</a></Note><MaintenanceRecordEntity><id>5</id><date>1000</date><subject>Brakes</subject>"
                + "<extra><a><b/></a>text</extra><totalPrice>100.0</totalPrice><category>4</category>"
                + "<partsList><Part><id>9</id><colour>red</colour><partName>Pads</partName><partPrice>20.0</partPrice>"
                + "</Part><Box/></partsList><place>Garage</place></MaintenanceRecordEntity></MaintenanceRecords>"
                + "<FuelConsumptionRecords><FuelConsumptionEntity><station><name>X</name></station><quantity>40.0"
                + "</quantity><consumptionUnits>1</consumptionUnits></FuelConsumptionEntity></FuelConsumptionRecords>"
                + "</CarLogDataExport>";
        List<CarLogPersistentEntity> parsed = CarLogParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Only the two known records are returned; Note adds none.
        assertEquals(2, parsed.size());
        MaintenanceRecordEntity maintenance = (MaintenanceRecordEntity) parsed.get(0);
        // Skipped tags lose nothing around them: place, which comes after extra, is still read,
        // and Box adds no second part. Category code 4 is read as CarWash.
        assertEquals("5 1000 Brakes 100.0 CarWash Garage 1 Pads 20.0", maintenance.getId() + " "
                + maintenance.getDate().getTimeInMillis() + " " + maintenance.getSubject() + " "
                + maintenance.getTotalPrice() + " " + maintenance.getCategory() + " " + maintenance.getPlace() + " "
                + maintenance.getPartsList().size() + " " + maintenance.getPartsList().get(0).getPartName() + " "
                + maintenance.getPartsList().get(0).getPartPrice());
        FuelConsumptionEntity fuel = (FuelConsumptionEntity) parsed.get(1);
        assertEquals(40.0, fuel.getQuantity(), 0);
        // The consumptionUnits code 1 is read as miles per gallon.
        assertEquals(MPG, fuel.getConsumptionUnits());
    }
}
