package com.braderio.carloglibrary.db.car;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.braderio.carloglibrary.db.AbstractCarlogDAO;
import com.braderio.carloglibrary.model.car.CarEntity;

/**
 * Car Data Access Object
 */
public class CarDAO extends AbstractCarlogDAO
{
	/** User Car SQL Table */
	public static final String USER_CAR_TABLE_NAME = "user_car";

	// User car table column names
	public static final String UC_ID = "_id";
	public static final String UC_MAKE = "uc_make";
	public static final String UC_MODEL = "uc_model";
	public static final String UC_YEAR = "uc_year";
	
	// User car table create statement
	public static final String USER_CAR_TABLE_CREATE =
			"CREATE TABLE " + USER_CAR_TABLE_NAME + " (" +
					UC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					UC_MAKE + " TEXT, " +
					UC_MODEL + " TEXT, " +
					UC_YEAR + " INTEGER" +
					");";
	/**
	 * The app works with a single car row; loadEntity queries and inserts under this fixed id.
	 */
	public static final Long USER_CAR_ID = 1L;
	
	// Default car values
	public static final String DEFAULT_CAR_MAKE = "DEFAULT_CAR_MAKE";
	public static final String DEFAULT_CAR_MODEL = "DEFAULT_CAR_MODEL";
	
	/** User car table columns */
	private static final String[] userCarTableColumns =
	{ 
		CarDAO.UC_ID,
		CarDAO.UC_MAKE,
		CarDAO.UC_MODEL,
		CarDAO.UC_YEAR 
	};
	
	/**
	 * Default constructor
	 * 
	 * @param context
	 */
	public CarDAO(Context context)
	{
		super(context);
	}
	
	/**
	 * Update car entity
	 * 
	 * @param entity
	 */
	public void updateCarEntity(CarEntity entity)
	{
		// The row is chosen by the entity's own id, so an entity not loaded from the table may
		// update no row.
		database.update(USER_CAR_TABLE_NAME, createContentValues(entity), UC_ID + " = "
				+ entity.getCarId(), null);
	}
	
	/**
	 * Create content values using car entity. 
	 * Used when updating car data
	 * 
	 * @param entity
	 * @return ContentValues based on the current car entity
	 */
	private ContentValues createContentValues(CarEntity entity)
	{	
		ContentValues values = new ContentValues();
		values.put(UC_MAKE, entity.getMake());
		values.put(UC_MODEL, entity.getModel());
		values.put(UC_YEAR, entity.getYear());
		
		return values;
	}
	
	/**
	 * Loads the user car entry from car table
	 * 
	 * @return CarEntity loaded from car table
	 */
	public CarEntity loadEntity()
	{
		Cursor cursor = database.query(USER_CAR_TABLE_NAME,
				userCarTableColumns, UC_ID + " = " + USER_CAR_ID, null, null, null, null);

		CarEntity entity;
		// Only an exact count of one is treated as found; zero rows lead to inserting the default
		// car.
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			entity = cursorToCarEntity(cursor);
			cursor.close();
		}
		else
		{
			cursor.close();
			// No entry found, create one and re-try loading
			database.execSQL("INSERT INTO user_car VALUES (" + USER_CAR_ID + ", "
															+ "'" + DEFAULT_CAR_MAKE + "', "
															+ "'" + DEFAULT_CAR_MODEL + "', "
															+ "2012);");
			// Retries after inserting the default row with the same id; if the query still does
			// not return exactly one row, this recursion does not end.
			entity = loadEntity();
		}
		
		return entity;
	}
	
	/**
	 * Converts provided database cursor into car entity 
	 * 
	 * @param cursor
	 * @return CarEntity loaded from DB cursor
	 */
	private CarEntity cursorToCarEntity(Cursor cursor)
	{
		CarEntity entity = new CarEntity();
		// Column indexes follow the order of userCarTableColumns: id, make, model, year.
		entity.setCarId(cursor.getLong(0));
		entity.setMake(cursor.getString(1));
		entity.setModel(cursor.getString(2));
		entity.setYear(cursor.getInt(3));

		return entity;
	}
}
