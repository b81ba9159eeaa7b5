package com.braderio.carloglibrary.activities.reports;

import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;

/**
 * Cost totals of one maintenance category within one month, shown as a nested row in the monthly
 * maintenance report.
 */
public class MonthlyMaintenanceCategoryEntity {

	/**
	 * Holds the category's total cost for the month; may be null until set.
	 */
	private Double monthCategoryTotalCost;
	
	/**
	 * Holds the category's labor cost for the month.
	 */
	private Double monthCategoryLaborCost;
	
	/**
	 * Holds the category's parts cost for the month.
	 */
	private Double monthCategoryPartsCost;
	
	private MaintenanceCategory category;

	/**
	 * @return the category
	 */
	public MaintenanceCategory getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(MaintenanceCategory category) {
		this.category = category;
	}

	/**
	 * @return the monthCategoryTotalCost
	 */
	public Double getMonthCategoryTotalCost() {
		return monthCategoryTotalCost;
	}

	/**
	 * @param monthCategoryTotalCost the monthCategoryTotalCost to set
	 */
	public void setMonthCategoryTotalCost(Double monthCategoryTotalCost) {
		this.monthCategoryTotalCost = monthCategoryTotalCost;
	}

	/**
	 * @return the monthCategoryLaborCost
	 */
	public Double getMonthCategoryLaborCost() {
		return monthCategoryLaborCost;
	}

	/**
	 * @param monthCategoryLaborCost the monthCategoryLaborCost to set
	 */
	public void setMonthCategoryLaborCost(Double monthCategoryLaborCost) {
		this.monthCategoryLaborCost = monthCategoryLaborCost;
	}

	/**
	 * @return the monthCategoryPartsCost
	 */
	public Double getMonthCategoryPartsCost() {
		return monthCategoryPartsCost;
	}

	/**
	 * @param monthCategoryPartsCost the monthCategoryPartsCost to set
	 */
	public void setMonthCategoryPartsCost(Double monthCategoryPartsCost) {
		this.monthCategoryPartsCost = monthCategoryPartsCost;
	}
	
}
