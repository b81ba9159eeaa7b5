/*
 * Root object that InternetStatisticsTask deserializes from the statistics response with Simple
 * XML. It groups the average-consumption and maintenance sections with a top-level error. All
 * three elements are optional, so any of them may be null after reading.
 */
package com.braderio.carloglibrary.model.stats;

import org.simpleframework.xml.Element;

public class InternetStatistics {

    @Element(required = false)
    private AverageConsumption averageConsumption;
    @Element(required = false)
    private Maintenance maintenance;
    @Element(required = false)
    private String error;

    public AverageConsumption getAverageConsumption() {
        return averageConsumption;
    }

    public void setAverageConsumption(AverageConsumption averageConsumption) {
        this.averageConsumption = averageConsumption;
    }

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(Maintenance maintenance) {
        this.maintenance = maintenance;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
