package com.braderio.carloglibrary.db.fuelconsumption;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.activities.reports.MonthlyConsumptionReportEntity;
import com.braderio.carloglibrary.db.AbstractCarlogDAO;
import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data access object for Fuel Consumption records
 */
public class FuelConsumptionDAO extends AbstractCarlogDAO
{
	// Fuel consumption table and table columns
	public static final String FUEL_CONSUMPTION_TABLE_NAME = "fuel_consumption";

	/** Fuel consumption table column names - common columns */
	public static final String FC_ID = "_id";
	public static final String FC_DATE = "fc_date";
	public static final String FC_COST = "fc_cost";
	public static final String FC_UNIT_COST = "fc_unit_cost";
	public static final String FC_PREVIOUS_MILEAGE = "fc_previous_mileage";
	public static final String FC_MILEAGE = "fc_mileage";
	public static final String FC_CONSUMPTION = "fc_consumption";
	public static final String FC_QUANTITY = "fc_quantity";
	public static final String FC_CONSUMPTION_COUNT_TYPE = "fc_consumption_count_type";
	/** User car table global foreign key */
	public static final String FC_GLOBAL_CAR_FK_ID = "fc_car_id";

	// Table create statement
	public static final String FUEL_CONSUMPTION_TABLE_CREATE =
			"CREATE TABLE " + FUEL_CONSUMPTION_TABLE_NAME + " (" +
					FC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					FC_DATE + " TEXT, " +
					FC_COST + " REAL, " +
					FC_UNIT_COST + " REAL, " +
					FC_PREVIOUS_MILEAGE + " REAL, " +
					FC_MILEAGE + " REAL, " +
					FC_CONSUMPTION + " REAL, " +
					FC_QUANTITY + " REAL, " +
					FC_GLOBAL_CAR_FK_ID + " INTEGER NOT NULL, " +
					FC_CONSUMPTION_COUNT_TYPE + " INTEGER, " +
					"FOREIGN KEY (" + FC_GLOBAL_CAR_FK_ID + ") REFERENCES " + CarDAO.USER_CAR_TABLE_NAME + "(" + CarDAO.UC_ID + ")" +
					");";

	/** Fuel consumption table columns */
	private String[] fuelConsumptionTableColumns = {
			FC_ID,
			FC_DATE,
			FC_QUANTITY,
			FC_COST,
			FC_UNIT_COST,
			FC_MILEAGE,
			FC_CONSUMPTION,
			FC_GLOBAL_CAR_FK_ID,
			FC_CONSUMPTION_COUNT_TYPE,
			FC_PREVIOUS_MILEAGE};

	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public FuelConsumptionDAO(Context context)
	{
		super(context);
	}

	/**
	 * Create fuel consumption entry in the database
	 * 
	 * @param entity
	 * @return row id of the inserted entry, or -1 on error
	 */
	public Long createFuelConsumptionEntity(FuelConsumptionEntity entity)
	{
		// SQLiteDatabase.insert returns -1 on failure, which is boxed into the returned Long.
		return database.insert(FUEL_CONSUMPTION_TABLE_NAME,
				null,
				createContentValues(entity));
	}

	/**
	 * Update fuel consumption entity based on entity object
	 * 
	 * @param entity
	 */
	public void updateFuelConsumptionEntity(FuelConsumptionEntity entity)
	{
		database.update(FUEL_CONSUMPTION_TABLE_NAME,
				createContentValues(entity),
				FC_ID + " = " + entity.getId(),
				null);
	}

	/**
	 * Create content values based on single fuel consumption entity
	 * 
	 * @param entity
	 * @return ContentValues based on the given entity
	 */
	private ContentValues createContentValues(FuelConsumptionEntity entity)
	{
		ContentValues values = new ContentValues();
		values.put(FC_CONSUMPTION, entity.getConsumption());
		// Stored as "yyyy-MM-dd HH:mm:ss" text, e.g. "2012-05-03 14:20:00"; the monthly report
		// extracts year and month from this text with strftime, so the format must stay
		// SQLite-readable.
		values.put(FC_DATE, MAINTENANCE_DATE_FORMAT.format(entity.getDate().getTime()));
		values.put(FC_MILEAGE, entity.getMileage());
		values.put(FC_COST, entity.getTotalPrice());
		values.put(FC_UNIT_COST, entity.getUnitPrice());
		values.put(FC_GLOBAL_CAR_FK_ID, entity.getCarId());
		values.put(FC_QUANTITY, entity.getQuantity());
		// The enum ordinal is stored; reading goes through ConsumptionUnits.getByKey, so
		// reordering the enum changes how stored rows are read back.
		values.put(FC_CONSUMPTION_COUNT_TYPE, entity.getConsumptionUnits().ordinal());
		values.put(FC_PREVIOUS_MILEAGE, entity.getPreviousMileage());

		return values;
	}

	/**
	 * Delete fuel consumption based on provided entity
	 * 
	 * @param entity
	 */
	public void deleteFuelConsumptionEntity(FuelConsumptionEntity entity)
	{
		long id = entity.getId();
		database.delete(FUEL_CONSUMPTION_TABLE_NAME,
				FC_ID + " = " + id,
				null);
	}

	/**
	 * Retrieve and return all fuel consumption records
	 * 
	 * @return List<FuelConsumptionEntity> containing all fuel consumption records
	 */
	public List<FuelConsumptionEntity> getAllFuelConsumptionRecords()
	{
		List<FuelConsumptionEntity> records = new ArrayList<FuelConsumptionEntity>();

		Cursor cursor = database.query(FUEL_CONSUMPTION_TABLE_NAME,
				fuelConsumptionTableColumns, null, null, null, null, null);

		FuelConsumptionEntity entity;
		cursor.moveToFirst();
		// On an empty table moveToFirst leaves the cursor after last, so the loop is skipped and
		// an empty list is returned.
		while (!cursor.isAfterLast())
		{
			entity = cursorToFuelConsumptionRecordEntity(cursor);
			records.add(entity);
			cursor.moveToNext();
		}

		cursor.close();
		return records;
	}

	/**
	 * Converts provided database cursor into fuel consumption record entity
	 * 
	 * @param cursor
	 * @return FuelConsumptionEntity loaded from DB cursor
	 */
	private FuelConsumptionEntity cursorToFuelConsumptionRecordEntity(Cursor cursor)
	{
		FuelConsumptionEntity entity = new FuelConsumptionEntity();
		// Indexes match fuelConsumptionTableColumns, not the table creation order: quantity is
		// read at 2 and previous mileage at 9.
		entity.setId(cursor.getLong(0));
		String dbDate = cursor.getString(1);
		Calendar calendar = Calendar.getInstance();
		try
		{
			Date date = MAINTENANCE_DATE_FORMAT.parse(dbDate);
			calendar.setTime(date);
			entity.setDate(calendar);
		}
		catch (ParseException e)
		{
			// On an unparseable date the error is only printed and the entity keeps its default
			// date.
			e.printStackTrace();
		}

		entity.setQuantity(cursor.getDouble(2));
		entity.setTotalPrice(cursor.getDouble(3));
		entity.setUnitPrice(cursor.getDouble(4));
		entity.setMileage(cursor.getDouble(5));
		entity.setConsumption(cursor.getDouble(6));
		entity.setCarId(cursor.getLong(7));
		entity.setConsumptionUnits(ConsumptionUnits.getByKey(cursor.getInt(8)));
		entity.setPreviousMileage(cursor.getDouble(9));

		return entity;
	}

	/**
	 * Retrieves monthly report of all fuel consumption entries
	 *
	 * SUM(fc_cost), SUM(fc_quantity), SUM(fc_mileage) - SUM(fc_previous_mileage), AVG(fc_consumption), year, month
	 *
	 * @return list of monthly report entries grouped by year, month and car
	 */
	public List<MonthlyConsumptionReportEntity> getFuelConsumptionMonthlyReport()
	{
		List<MonthlyConsumptionReportEntity> resultList = new ArrayList<MonthlyConsumptionReportEntity>();

		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("sum(" + FC_COST + ")").append(", ");
		builder.append("sum(" + FC_QUANTITY + ")").append(", ");
		builder.append("sum(" + FC_MILEAGE + ")").append(", ");
		builder.append("sum(" + FC_PREVIOUS_MILEAGE + ")").append(", ");
		builder.append("avg(" + FC_CONSUMPTION + ")").append(", ");
		builder.append("year").append(", ");
		builder.append("month").append(" ");
		builder.append("from ");
		builder.append("(");
		builder.append("select ");
		builder.append("fc.*, ");
		builder.append("strftime('%Y', fc." + FC_DATE + ") as year, ");
		builder.append("strftime('%m', fc." + FC_DATE + ") as month ");
		builder.append("from fuel_consumption fc");
		builder.append(") ");
		// Rows are grouped per car as well, so one year and month can give several entries, one
		// per car.
		builder.append("group by year, month, " + FC_GLOBAL_CAR_FK_ID);

		Cursor cursor = database.rawQuery(builder.toString(), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			MonthlyConsumptionReportEntity entity = new MonthlyConsumptionReportEntity();
			entity.setTotalCost(cursor.getDouble(0));
			entity.setTotalQuantity(cursor.getDouble(1));

			// getDouble returns a primitive, boxed here, so these values are never null; a SQL
			// NULL sum comes back as 0.
			Double mileage = cursor.getDouble(2);
			Double previousMileage = cursor.getDouble(3);
			if (mileage != null && previousMileage != null)
			{
				// Distance is the summed mileage minus the summed previous mileage, e.g. fills at
				// 1200 from 1000 and 1500 from 1200 give 2700 - 2200 = 500.
				entity.setTotalMileage(mileage - previousMileage);
			}

			entity.setAverageConsumption(cursor.getDouble(4));
			// strftime gives "%Y" as four digits and "%m" as two, e.g. "2012" and "05", which
			// parse to 2012 and 5.
			entity.setYear(Short.valueOf(cursor.getString(5)));
			entity.setMonth(Short.valueOf(cursor.getString(6)));

			resultList.add(entity);

			cursor.moveToNext();
		}
		cursor.close();

		return resultList;
	}
}
