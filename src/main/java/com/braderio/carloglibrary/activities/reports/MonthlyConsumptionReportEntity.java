/*
 * Holds one month's fuel totals as boxed values with plain getters and setters and no derived
 * values, so each field stays null until it is set. Year and month are kept as Short.
 */
package com.braderio.carloglibrary.activities.reports;

/**
 * Fuel totals of one month: cost, quantity, distance driven and average consumption.
 */
public class MonthlyConsumptionReportEntity {

	/**
	 * An unset total reads as null rather than zero, so code that unboxes these values must check
	 * for null first.
	 */
	private Double totalCost;
	private Double totalQuantity;
	private Double totalMileage;
	private Double averageConsumption;
	private Short year;
	private Short month;

	public Double getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(Double totalCost) {
		this.totalCost = totalCost;
	}
	public Double getTotalQuantity() {
		return totalQuantity;
	}
	public void setTotalQuantity(Double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	public Double getTotalMileage() {
		return totalMileage;
	}
	public void setTotalMileage(Double totalMileage) {
		this.totalMileage = totalMileage;
	}
	public Double getAverageConsumption() {
		return averageConsumption;
	}
	public void setAverageConsumption(Double averageConsumption) {
		this.averageConsumption = averageConsumption;
	}
	public Short getYear() {
		return year;
	}
	public void setYear(Short year) {
		this.year = year;
	}
	public Short getMonth() {
		return month;
	}
	public void setMonth(Short month) {
		this.month = month;
	}
}
