package com.braderio.carloglibrary.activities.reports;

import java.util.ArrayList;
import java.util.List;

/**
 * One month's maintenance totals plus the per-category breakdown for that month.
 */
public class MonthlyMaintenanceReportEntity {

	/**
	 * Month value passed to Utils.getMonthFromResource when shown.
	 */
	private Short month;
	
	/**
	 * Year shown after the month caption.
	 */
	private Short year;
	
	/**
	 * Total maintenance cost of the month.
	 */
	private Double monthTotalCost;
	
	/**
	 * Labor part of the month's maintenance cost.
	 */
	private Double monthTotalLaborCost;
	
	/**
	 * Parts part of the month's maintenance cost.
	 */
	private Double monthTotalPartsCost;
	
	/**
	 * Starts as an empty list so callers can iterate or add categories without a null check,
	 * unless the setter replaces it with null.
	 */
	private List<MonthlyMaintenanceCategoryEntity> monthlyMaintCategoryEntityList = new ArrayList<MonthlyMaintenanceCategoryEntity>();

	/**
	 * @return the monthTotalCost
	 */
	public Double getMonthTotalCost() {
		return monthTotalCost;
	}

	/**
	 * @param monthTotalCost the monthTotalCost to set
	 */
	public void setMonthTotalCost(Double monthTotalCost) {
		this.monthTotalCost = monthTotalCost;
	}

	/**
	 * @return the monthTotalLaborCost
	 */
	public Double getMonthTotalLaborCost() {
		return monthTotalLaborCost;
	}

	/**
	 * @param monthTotalLaborCost the monthTotalLaborCost to set
	 */
	public void setMonthTotalLaborCost(Double monthTotalLaborCost) {
		this.monthTotalLaborCost = monthTotalLaborCost;
	}

	/**
	 * @return the monthTotalPartsCost
	 */
	public Double getMonthTotalPartsCost() {
		return monthTotalPartsCost;
	}

	/**
	 * @param monthTotalPartsCost the monthTotalPartsCost to set
	 */
	public void setMonthTotalPartsCost(Double monthTotalPartsCost) {
		this.monthTotalPartsCost = monthTotalPartsCost;
	}

	/**
	 * @return the monthlyMaintCategoryEntityList
	 */
	public List<MonthlyMaintenanceCategoryEntity> getMonthlyMaintCategoryEntityList() {
		return monthlyMaintCategoryEntityList;
	}

	/**
	 * @param monthlyMaintCategoryEntityList the monthlyMaintCategoryEntityList to set
	 */
	public void setMonthlyMaintCategoryEntityList(
			List<MonthlyMaintenanceCategoryEntity> monthlyMaintCategoryEntityList) {
		this.monthlyMaintCategoryEntityList = monthlyMaintCategoryEntityList;
	}

	/**
	 * @return the year
	 */
	public Short getYear() {
		return year;
	}

	/**
	 * @param year the year to set
	 */
	public void setYear(Short year) {
		this.year = year;
	}

	/**
	 * @return the month
	 */
	public Short getMonth() {
		return month;
	}

	/**
	 * @param month the month to set
	 */
	public void setMonth(Short month) {
		this.month = month;
	}
	
}
