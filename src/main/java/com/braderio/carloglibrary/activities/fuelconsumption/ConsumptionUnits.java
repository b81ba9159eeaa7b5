package com.braderio.carloglibrary.activities.fuelconsumption;

/**
 * Units the fuel consumption is kept in. The stored key is the ordinal: 0 is litres per 100 km,
 * 1 is miles per gallon.
 */
public enum ConsumptionUnits {
	liters_per_100_km,
	miles_per_gallon;

	public static ConsumptionUnits getByKey(int key) {
		// Reordering the constants changes what stored keys mean; a key other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException.
		return values()[key];
	}
}
