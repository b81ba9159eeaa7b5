package com.braderio.carloglibrary.model.maintenance;

import java.io.Serializable;

/**
 * A part bought for a maintenance record, with its name and price.
 */
public class MaintenancePart implements Serializable {

	/**
	 * The fields are boxed, so an unset id or price is null.
	 */
	private Long id;
	private String partName;
	private Double partPrice;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPartName() {
		return partName;
	}
	public void setPartName(String partName) {
		this.partName = partName;
	}
	public Double getPartPrice() {
		return partPrice;
	}
	public void setPartPrice(Double partPrice) {
		this.partPrice = partPrice;
	}
}
