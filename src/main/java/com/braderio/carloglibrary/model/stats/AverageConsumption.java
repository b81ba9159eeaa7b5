/*
 * Average-consumption section of a statistics response read by Simple XML, with every value kept
 * as text rather than as a number. Each element is optional, so a response that omits one leaves
 * that field null instead of failing deserialization. error holds the text of an error element
 * when the response has one.
 */
package com.braderio.carloglibrary.model.stats;

import org.simpleframework.xml.Element;

public class AverageConsumption {

    @Element(required = false)
    private String averageConsumption;
    @Element(required = false)
    private String numberOfCars;
    @Element(required = false)
    private String numberOfConsumptions;
    @Element(required = false)
    private String error;

    public String getAverageConsumption() {
        return averageConsumption;
    }
    public void setAverageConsumption(String averageConsumption) {
        this.averageConsumption = averageConsumption;
    }
    public String getNumberOfCars() {
        return numberOfCars;
    }
    public void setNumberOfCars(String numberOfCars) {
        this.numberOfCars = numberOfCars;
    }
    public String getNumberOfConsumptions() {
        return numberOfConsumptions;
    }
    public void setNumberOfConsumptions(String numberOfConsumptions) {
        this.numberOfConsumptions = numberOfConsumptions;
    }
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }

}
