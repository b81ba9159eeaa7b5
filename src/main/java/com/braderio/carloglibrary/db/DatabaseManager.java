/*
 * Builds the app's SQLite schema: car, maintenance, maintenance parts and fuel consumption tables,
 * with the car and fuel statements taken from their DAOs. When the stored schema is older than the
 * current version, it drops every table, recreates them through onCreate and inserts the default
 * car row, so all recorded data is lost. AbstractCarlogDAO creates one of these per DAO and opens
 * a writable database from it.
 */
package com.braderio.carloglibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braderio.carloglibrary.db.car.CarDAO;
import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;

/**
 * Class used to connect with database
 */
public class DatabaseManager extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "com.braderio.carlog";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes all stored records.
	 */
	private static final int DATABASE_VERSION = 14;
	private Context context;
	
	/** Constructor
	 * 
	 * @param context
	 */
	public DatabaseManager(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
		
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Create user car table
		db.execSQL(CarDAO.USER_CAR_TABLE_CREATE);
		
		// Create maintenance table
		db.execSQL("CREATE TABLE maintenance (_id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER, date TEXT, subject TEXT, total_cost REAL, place TEXT, labor_cost REAL, car_id INTEGER NOT NULL, FOREIGN KEY (car_id) REFERENCES user_car(_id));");

		// Create maintenance parts table
		db.execSQL("CREATE TABLE maintenance_parts (_id INTEGER PRIMARY KEY AUTOINCREMENT, part_name TEXT, part_cost REAL, maintenance_id INTEGER NOT NULL, FOREIGN KEY (maintenance_id) REFERENCES maintenance(_id));");
		
		//	Create fuel consumption table
		db.execSQL(FuelConsumptionDAO.FUEL_CONSUMPTION_TABLE_CREATE);
	}
	
	/**
	 * The default car row is added here but not in onCreate; on a fresh install, CarDAO.loadEntity
	 * inserts it when it finds no row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{		
		// Drop all tables
		db.execSQL("DROP TABLE IF EXISTS user_car");
		db.execSQL("DROP TABLE IF EXISTS maintenance");
		db.execSQL("DROP TABLE IF EXISTS maintenance_parts");
		db.execSQL("DROP TABLE IF EXISTS fuel_consumption");
		
		// Re-create tables
		onCreate(db);
		
		// Fill default car entry 
		db.execSQL("INSERT INTO user_car VALUES ("	+ CarDAO.USER_CAR_ID + ", "
													+ "'" + CarDAO.DEFAULT_CAR_MAKE + "', "
													+ "'" + CarDAO.DEFAULT_CAR_MODEL + "', "
													+ "2012);");
	}

}
