package com.braderio.carloglibrary.model.stats;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A maintenance record of another user with the same make and model, read from the stats XML.
 */
@Root(name = "maintenanceOtherUser")
public class MaintenanceOtherUser {

    /**
     * Every element is optional, so an absent one leaves its field null; the cost stays text as
     * the XML holds it.
     */
    @Element(required = false)
    private String subject;
    @Element(required = false)
    private String totalCost;
    @Element(required = false)
    private String error;

    public String getSubject() {
        return subject;
    }
    public String getTotalCost() {
        return totalCost;
    }
    public String getError() {
        return error;
    }
}
