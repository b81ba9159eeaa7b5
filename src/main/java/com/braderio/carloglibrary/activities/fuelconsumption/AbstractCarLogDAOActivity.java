package com.braderio.carloglibrary.activities.fuelconsumption;

import android.app.Activity;
import android.os.Bundle;

import com.braderio.carloglibrary.db.AbstractCarlogDAO;

/**
 * A screen that reads through a DAO: the subclass creates it in initDAO, it is opened before
 * childOnCreate and kept open while the screen is in front.
 */
public abstract class AbstractCarLogDAOActivity extends Activity {

	protected AbstractCarlogDAO dao;

	/**
	 * Must assign dao; onCreate calls open on it right after.
	 */
	protected abstract void initDAO();

	protected abstract void childOnCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDAO();
		// onResume follows onCreate, so open is called again before the first close.
		dao.open();
		childOnCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dao.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The DAO is closed whenever the screen leaves the front.
		dao.close();
	}
}
