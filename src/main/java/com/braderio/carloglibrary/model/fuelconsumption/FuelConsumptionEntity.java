/*
 * Fuel-fill record that adds quantity, prices, the previous and current mileage, consumption and
 * its units to the common entity fields. Export goes through the base getExportString, and this
 * class supplies the body in a fixed field order, one tag per line, with the units written as an
 * enum ordinal.
 */
package com.braderio.carloglibrary.model.fuelconsumption;

import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;

public class FuelConsumptionEntity extends CarLogPersistentEntity {

    private Double quantity;
    private Double totalPrice;
	private Double unitPrice;
    private Double previousMileage;
	private Double mileage;
	private Double consumption;
	private ConsumptionUnits consumptionUnits;
	
	public Double getQuantity() {
		return quantity;
	}
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public Double getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}
	public Double getMileage() {
		return mileage;
	}
	public void setMileage(Double mileage) {
		this.mileage = mileage;
	}
	public Double getConsumption() {
		return consumption;
	}
	public void setConsumption(Double consumption) {
		this.consumption = consumption;
	}
    public ConsumptionUnits getConsumptionUnits() {
        return consumptionUnits;
    }
    public void setConsumptionUnits(ConsumptionUnits consumptionUnits) {
        this.consumptionUnits = consumptionUnits;
    }
    public Double getPreviousMileage() {
        return previousMileage;
    }
    public void setPreviousMileage(Double previousMileage) {
        this.previousMileage = previousMileage;
    }

    @Override
    protected String getExportEntityString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\t<quantity>").append(quantity).append("</quantity>");
        builder.append("\n\t<totalPrice>").append(totalPrice).append("</totalPrice>");
        builder.append("\n\t<unitPrice>").append(unitPrice).append("</unitPrice>");
        builder.append("\n\t<previousMileage>").append(previousMileage).append("</previousMileage>");
        builder.append("\n\t<mileage>").append(mileage).append("</mileage>");
        builder.append("\n\t<consumption>").append(consumption).append("</consumption>");
        // Units are exported by ordinal, so reordering ConsumptionUnits changes what exported
        // numbers mean. consumptionUnits must be set before export because ordinal() is called on
        // it.
        builder.append("\n\t<consumptionUnits>").append(consumptionUnits.ordinal()).append("</consumptionUnits>\n");
        return builder.toString();
    }

    @Override
    protected String getExportEntityName() {
        // Used by the base class for both the opening and the closing element.
        return "FuelConsumptionEntity";
    }
}
