/*
 * Stores maintenance records and their parts in two SQLite tables linked by maintenance_id,
 * converts rows to entity objects and back, and builds a monthly cost report per category. Queries
 * run on the inherited database field; the export opens the DAO before reading and closes it
 * after. A record's parts are written only after the record row, because each part row needs the
 * record's id. Updates replace all of a record's parts with new rows, and deletion removes part
 * rows before the record row.
 */
package com.braderio.carloglibrary.db.maintenance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.braderio.carloglibrary.activities.reports.MonthlyMaintenanceCategoryEntity;
import com.braderio.carloglibrary.activities.reports.MonthlyMaintenanceReportEntity;
import com.braderio.carloglibrary.db.AbstractCarlogDAO;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenancePart;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MaintenanceDAO extends AbstractCarlogDAO {

    public static final String MAINTENANCE_TABLE_NAME = "maintenance";
    /**
     * Each record is tied by car_id to a user_car row; part data lives only in the parts table
     * below.
     */
    public static final String MAINTENANCE_TABLE_CREATE =
            "CREATE TABLE " + MAINTENANCE_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "category INTEGER, " +
                    "date TEXT, " +
                    "subject TEXT, " +
                    "total_cost REAL, " +
                    "place TEXT, " +
                    "labor_cost REAL, " +
                    "car_id INTEGER NOT NULL, " +
                    "FOREIGN KEY (car_id) " +
                    "REFERENCES user_car(_id));";

    public static final String MAINTENANCE_ID = "_id";
    public static final String MAINTENANCE_CATEGORY = "category";
    public static final String MAINTENANCE_DATE = "date";
    public static final String MAINTENANCE_SUBJECT = "subject";
    public static final String MAINTENANCE_TOTAL_COST = "total_cost";
    public static final String MAINTENANCE_PLACE = "place";
    public static final String MAINTENANCE_LABOR_COST = "labor_cost";
    public static final String MAINTENANCE_FK_CAR_ID = "car_id";

    public static final String MAINTENANCE_PARTS_TABLE_NAME = "maintenance_parts";
    public static final String MAINTENANCE_PARTS_TABLE_CREATE =
            "CREATE TABLE " + MAINTENANCE_PARTS_TABLE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "part_name TEXT, " +
                    "part_cost REAL, " +
                    "maintenance_id INTEGER NOT NULL, " +
                    "FOREIGN KEY (maintenance_id) " +
                    "REFERENCES " + MAINTENANCE_TABLE_NAME + "(_id));";

    public static final String MAINTENANCE_PARTS_ID = "_id";
    public static final String MAINTENANCE_PARTS_FK_MAINTENANCE_ID = "maintenance_id";
    public static final String MAINTENANCE_PARTS_NAME = "part_name";
    public static final String MAINTENANCE_PARTS_COST = "part_cost";
    /**
     * This order fixes the cursor indices in cursorToMaintenanceRecordEntity (0 id through 6 labor
     * cost); changing it means changing those indices. car_id is not selected.
     */
    private String[] maintenanceTableColumns =
            {MAINTENANCE_ID, MAINTENANCE_CATEGORY, MAINTENANCE_DATE, MAINTENANCE_SUBJECT,
            MAINTENANCE_TOTAL_COST, MAINTENANCE_PLACE, MAINTENANCE_LABOR_COST};

    /**
     * Index 1, the maintenance id, is selected but cursorToMaintenancePartEntity reads only
     * indices 0, 2 and 3.
     */
    private String[] partsTableColumns = { MAINTENANCE_PARTS_ID,
            MAINTENANCE_PARTS_FK_MAINTENANCE_ID, MAINTENANCE_PARTS_NAME, MAINTENANCE_PARTS_COST };

    public MaintenanceDAO(Context context) {
        super(context);
    }

    /**
     * Inserts the record with car_id fixed to CarDAO.USER_CAR_ID, then one row per part in its
     * list. Category and date must be non-null, since ordinal and getTime are called on them.
     * Returns the new row id, which SQLiteDatabase.insert gives as -1 when the insert fails.
     */
    public Long createMaintenanceRecord(MaintenanceRecordEntity entity) {
        ContentValues contentValues = new ContentValues();
        // The category is stored as its enum ordinal and turned back by getByOrdinal on load, so
        // reordering the enum constants changes the meaning of stored rows.
        contentValues.put(MAINTENANCE_CATEGORY, entity.getCategory().ordinal());
        contentValues.put(MAINTENANCE_DATE, MAINTENANCE_DATE_FORMAT.format(entity.getDate().getTime()));
        contentValues.put(MAINTENANCE_SUBJECT, entity.getSubject());
        contentValues.put(MAINTENANCE_TOTAL_COST, entity.getTotalPrice());
        contentValues.put(MAINTENANCE_PLACE, entity.getPlace());
        contentValues.put(MAINTENANCE_LABOR_COST, entity.getLaborPrice());
        contentValues.put(MAINTENANCE_FK_CAR_ID, CarDAO.USER_CAR_ID);

        long insertId = database.insert(MAINTENANCE_TABLE_NAME, null,
                contentValues);

        // The id is set before the parts are inserted because createPartRecord reads it for each
        // part's foreign key.
        entity.setId(insertId);

        if (entity.getPartsList() != null) {
            for (MaintenancePart part : entity.getPartsList()) {
                part.setId(createPartRecord(entity, part));
            }
        }

        return insertId;

    }

    /**
     * Reads only the first matching row and leaves the parts list unloaded, unlike
     * getAllMaintenanceRecords.
     */
    public MaintenanceRecordEntity loadEntityById(Long id) {
        Cursor cursor = database.query(MAINTENANCE_TABLE_NAME, maintenanceTableColumns, MAINTENANCE_ID + " = " + id,
                null, null, null, null);

        cursor.moveToFirst();
        MaintenanceRecordEntity entity = cursorToMaintenanceRecordEntity(cursor);

        cursor.close();

        return entity;
    }


    public void updateMaintenanceRecordEntity(MaintenanceRecordEntity entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MAINTENANCE_CATEGORY, entity.getCategory().ordinal());
        contentValues.put(MAINTENANCE_DATE, MAINTENANCE_DATE_FORMAT.format(entity.getDate().getTime()));
        contentValues.put(MAINTENANCE_SUBJECT, entity.getSubject());
        contentValues.put(MAINTENANCE_TOTAL_COST, entity.getTotalPrice());
        contentValues.put(MAINTENANCE_PLACE, entity.getPlace());
        contentValues.put(MAINTENANCE_LABOR_COST, entity.getLaborPrice());

        // car_id is not in the values, so an update keeps the record's stored car.
        database.update(MAINTENANCE_TABLE_NAME, contentValues, MAINTENANCE_ID + " = " + entity.getId(), null);

        //first delete all part records and then create them again.
        deleteAllMaintenanceParts(entity);

        // With a null list the record ends up with no parts, since the delete above already
        // removed them.
        if (entity.getPartsList() != null) {
            for (MaintenancePart part : entity.getPartsList()) {
                //the part is stored as a new record and takes its new id
                part.setId(createPartRecord(entity, part));
            }
        }

    }

    public void deleteMaintenanceRecord(MaintenanceRecordEntity entity) {
        // Parts are deleted one by one from the in-memory list, then every part stored for the
        // record, so parts absent from that list go too, before the parent row.
        if (entity.getPartsList() != null) {
            for (MaintenancePart part : entity.getPartsList()) {
                deleteMaintenancePart(part);
            }
        }
        deleteAllMaintenanceParts(entity);

        long id = entity.getId();
        database.delete(MAINTENANCE_TABLE_NAME, MAINTENANCE_ID
                + " = " + id, null);
    }

    /**
     * Loads the records of every car, with no car_id filter, then fills each one's parts with a
     * separate query per record after the main cursor is closed.
     */
    public List<MaintenanceRecordEntity> getAllMaintenanceRecords() {
        List<MaintenanceRecordEntity> records = new ArrayList<MaintenanceRecordEntity>();

        Cursor cursor = database.query(MAINTENANCE_TABLE_NAME,
                maintenanceTableColumns, null, null, null, null, null);
        // On an empty table moveToFirst leaves isAfterLast true, the loop does not run, and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MaintenanceRecordEntity entity = cursorToMaintenanceRecordEntity(cursor);
            records.add(entity);
            cursor.moveToNext();
        }
        cursor.close();

        if (records.size() > 0) {
            for (MaintenanceRecordEntity entity : records) {
                entity.setPartsList(getMaintenancePartRecords(entity));
            }
        }

        return records;
    }

    private MaintenanceRecordEntity cursorToMaintenanceRecordEntity(Cursor cursor) {
        MaintenanceRecordEntity entity = new MaintenanceRecordEntity();
        entity.setId(cursor.getLong(0));
        entity.setCategory(MaintenanceCategory.getByOrdinal(cursor.getInt(1)));
        String dbDate = cursor.getString(2);
        // Null or empty date text leaves the date unset, the same as text the format cannot parse.
        if (StringUtils.isNotEmpty(dbDate)) {
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(MAINTENANCE_DATE_FORMAT.parse(dbDate));
                entity.setDate(calendar);
            } catch (ParseException ex) {
                // an unparseable date is left unset
            }
        }

        entity.setSubject(cursor.getString(3));
        entity.setTotalPrice(cursor.getDouble(4));
        entity.setPlace(cursor.getString(5));
        entity.setLaborPrice(cursor.getDouble(6));

        return entity;
    }

    //Part-related stuff
    public Long createPartRecord(MaintenanceRecordEntity maintenanceRecordEntity, MaintenancePart entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MAINTENANCE_PARTS_FK_MAINTENANCE_ID, maintenanceRecordEntity.getId());
        contentValues.put(MAINTENANCE_PARTS_NAME, entity.getPartName());
        contentValues.put(MAINTENANCE_PARTS_COST, entity.getPartPrice());

        return database.insert(MAINTENANCE_PARTS_TABLE_NAME, null,
                contentValues);
    }

    /**
     * Only name and cost change; the part's link to its record is kept.
     */
    public void updateMaintenancePart(MaintenancePart entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MAINTENANCE_PARTS_NAME, entity.getPartName());
        contentValues.put(MAINTENANCE_PARTS_COST, entity.getPartPrice());

        database.update(MAINTENANCE_PARTS_TABLE_NAME, contentValues, MAINTENANCE_PARTS_ID + " = " + entity.getId(), null);
    }

    public void deleteMaintenancePart(MaintenancePart entity) {
        long id = entity.getId();
        database.delete(MAINTENANCE_PARTS_TABLE_NAME, MAINTENANCE_PARTS_ID
                + " = " + id, null);
    }

    /**
     * Removes every part row whose maintenance_id equals the record's id, whatever the in-memory
     * list holds.
     */
    public void deleteAllMaintenanceParts(MaintenanceRecordEntity entity) {
        database.delete(MAINTENANCE_PARTS_TABLE_NAME, MAINTENANCE_PARTS_FK_MAINTENANCE_ID + " = " + entity.getId(), null);
    }

    public List<MaintenancePart> getMaintenancePartRecords(MaintenanceRecordEntity entity) {
        List<MaintenancePart> records = new ArrayList<MaintenancePart>();

        Cursor cursor = database.query(MAINTENANCE_PARTS_TABLE_NAME,
                partsTableColumns, MAINTENANCE_PARTS_FK_MAINTENANCE_ID + " = ?", new String[]{"" + entity.getId()}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MaintenancePart partEntity = cursorToMaintenancePartEntity(cursor);
            records.add(partEntity);
            cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    /**
     * Reads id, name and cost by their indices in partsTableColumns; the maintenance id at index 1
     * is not copied.
     */
    private MaintenancePart cursorToMaintenancePartEntity(Cursor cursor) {
        MaintenancePart entity = new MaintenancePart();
        entity.setId(cursor.getLong(0));
        entity.setPartName(cursor.getString(2));
        entity.setPartPrice(cursor.getDouble(3));

        return entity;
    }

    //Report methods
    public List<MonthlyMaintenanceReportEntity> getMaintenanceMonthlyReport() {
        List<MonthlyMaintenanceReportEntity> resultList = new ArrayList<MonthlyMaintenanceReportEntity>();
        // The subquery sums part costs per record, and the left join keeps records that have no
        // parts. The outer query groups by year, month, category and car, giving per row: 0
        // category, 1 total cost, 2 year text, 3 month text, 4 parts cost, 5 labor cost. Example:
        // two category-A records in March 2015 costing 100 and 50, with parts of 30 and 20, give
        // one row with total 150 and parts 50.
        StringBuilder sb = new StringBuilder();
        sb.append("select m.").append(MAINTENANCE_CATEGORY).append(", ").
                append("sum(m.").append(MAINTENANCE_TOTAL_COST).append(") as total_on_category_for_month, ").
                append("strftime('%Y', m.").append(MAINTENANCE_DATE).append(") as year, ").
                append("strftime('%m', m.").append(MAINTENANCE_DATE).append(") as month, ").
                append("sum(p.cost_summed_by_maint), ").
                append("sum(m.").append(MAINTENANCE_LABOR_COST).append(") ").
                append("from ").append(MAINTENANCE_TABLE_NAME).append(" m ").
                append("left join ").
                append("(select sum(").append(MAINTENANCE_PARTS_COST).append(") as ").
                append("cost_summed_by_maint, ").
                append(MAINTENANCE_PARTS_FK_MAINTENANCE_ID).append(" from ").
                append(MAINTENANCE_PARTS_TABLE_NAME).append(" group by ").
                append(MAINTENANCE_PARTS_FK_MAINTENANCE_ID).append(") p ").
                append("on m.").append(MAINTENANCE_ID).append(" = p.").
                append(MAINTENANCE_PARTS_FK_MAINTENANCE_ID).append(" ").
                append("group by year, month, m.").
                append(MAINTENANCE_CATEGORY).append(", m.").
                append(MAINTENANCE_FK_CAR_ID);

        Cursor cursor = database.rawQuery(sb.toString(), null);
        cursor.moveToFirst();
        MonthlyMaintenanceReportEntity monthlyReport = null;
        while (!cursor.isAfterLast()) {
            // Year and month arrive as text such as "2015" and "03"; Short.valueOf turns "03" into
            // 3.
            Short year = Short.valueOf(cursor.getString(2));
            Short month = Short.valueOf(cursor.getString(3));
            // Rows are folded into the current report while year and month equal those of the
            // previous row; a change finishes that report with its totals and starts a new one.
            // Example: rows (2015, 3, A), (2015, 3, B), (2015, 4, A) yield two reports, the first
            // with two category entries.
            if (monthlyReport != null && (!year.equals(monthlyReport.getYear()) || !month.equals(monthlyReport.getMonth()))) {
                countMonthTotalsAndAddToResult(monthlyReport, resultList);
                monthlyReport = new MonthlyMaintenanceReportEntity();
            } else if (monthlyReport == null) {
                monthlyReport = new MonthlyMaintenanceReportEntity();
            }

            // Setting year and month again on a report that already has them changes nothing,
            // since this branch is reached only when they match.
            monthlyReport.setYear(year);
            monthlyReport.setMonth(month);
            MonthlyMaintenanceCategoryEntity categoryEntity = new MonthlyMaintenanceCategoryEntity();
            categoryEntity.setCategory(MaintenanceCategory.getByOrdinal(cursor.getInt(0)));
            categoryEntity.setMonthCategoryTotalCost(cursor.getDouble(1));
            categoryEntity.setMonthCategoryPartsCost(cursor.getDouble(4));
            categoryEntity.setMonthCategoryLaborCost(cursor.getDouble(5));

            monthlyReport.getMonthlyMaintCategoryEntityList().add(categoryEntity);

            cursor.moveToNext();
        }

        // The last report is finished here because no month change follows it; with no rows
        // monthlyReport stays null and the list stays empty.
        if (monthlyReport != null) {
            countMonthTotalsAndAddToResult(monthlyReport, resultList);
        }

        cursor.close();

        return resultList;
    }

    /**
     * Adds up the category entries' total, labor and part costs into the month totals, then
     * appends the report. Example: entries with totals 100 and 50 and labor 40 and 10 give a month
     * total of 150 and labor of 50.
     */
    private void countMonthTotalsAndAddToResult(MonthlyMaintenanceReportEntity report,
                                                List<MonthlyMaintenanceReportEntity> resultList) {
        Double totalMonthCost = 0.0;
        Double totalMonthLaborCost = 0.0;
        Double totalMonthPartsCost = 0.0;

        for (MonthlyMaintenanceCategoryEntity entity : report.getMonthlyMaintCategoryEntityList()) {
            totalMonthCost += entity.getMonthCategoryTotalCost();
            totalMonthLaborCost += entity.getMonthCategoryLaborCost();
            totalMonthPartsCost += entity.getMonthCategoryPartsCost();
        }

        report.setMonthTotalCost(totalMonthCost);
        report.setMonthTotalLaborCost(totalMonthLaborCost);
        report.setMonthTotalPartsCost(totalMonthPartsCost);

        resultList.add(report);
    }


}
