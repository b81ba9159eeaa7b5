package com.braderio.carloglibrary.model.stats;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Average maintenance cost of one month over the users of a make and model, read from the stats XML.
 */
@Root(name = "maintenanceAverage")
public class MaintenanceAverage {

    /**
     * Every element is optional, so an absent one leaves its field null; the values stay text as
     * the XML holds them.
     */
    @Element(required = false)
    private String month;
    @Element(required = false)
    private String year;
    @Element(required = false)
    private String averageTotalCost;
    @Element(required = false)
    private String numOfRecords;
    @Element(required = false)
    private String error;

    public String getMonth() {
        return month;
    }
    public String getYear() {
        return year;
    }
    public String getAverageTotalCost() {
        return averageTotalCost;
    }
    public String getNumOfRecords() {
        return numOfRecords;
    }
    public String getError() {
        return error;
    }
}
