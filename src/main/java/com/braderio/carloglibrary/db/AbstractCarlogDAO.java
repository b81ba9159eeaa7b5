package com.braderio.carloglibrary.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Global DAO functionality used by all subclasses of this class
 */
public class AbstractCarlogDAO
{
	/** Maintenance date format */
	public static final DateFormat MAINTENANCE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Instance of the database manager, used to initiate instances of database */
	protected DatabaseManager databaseManager;

	/** Instance of the currently accessed database */
	protected SQLiteDatabase database;

	/**
	 * No-argument constructor for subclasses; leaves the database manager unset
	 */
	protected AbstractCarlogDAO()
	{
		
	}
	
	/**
	 * Builds a DatabaseManager but opens nothing; open() must be called before any subclass query,
	 * since the database field stays null until then.
	 */
	public AbstractCarlogDAO(Context context)
	{
		this.databaseManager = new DatabaseManager(context);
	}
	
	/** 
	 * Open database for read-write access
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException
	{
		database = databaseManager.getWritableDatabase();
	}

	/**
	 * Close instance of the database
	 */
	public void close()
	{
		// Closes through the manager, which closes the database opened in open(); the database
		// field keeps its old reference afterwards.
		databaseManager.close();
	}
}
