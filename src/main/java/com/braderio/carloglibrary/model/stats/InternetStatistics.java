package com.braderio.carloglibrary.model.stats;

public class InternetStatistics {

    private AverageConsumption averageConsumption;
    private Maintenance maintenance;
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
