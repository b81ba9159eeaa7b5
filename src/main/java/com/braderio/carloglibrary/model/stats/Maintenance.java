/*
 * Maintenance section of the statistics response, holding two optional lists read through Simple
 * XML's @ElementList. When the response omits a list, its field stays null rather than empty, so
 * code reading it must check for null before iterating.
 */
package com.braderio.carloglibrary.model.stats;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Maintenance {

    @ElementList(required = false)
    private List<MaintenanceAverage> maintenanceAverages;

    @ElementList(required = false)
    private List<MaintenanceOtherUser> maintenanceOtherUsers;

    public List<MaintenanceAverage> getMaintenanceAverages() {
        return maintenanceAverages;
    }

    public void setMaintenanceAverages(List<MaintenanceAverage> maintenanceAverages) {
        this.maintenanceAverages = maintenanceAverages;
    }

    public List<MaintenanceOtherUser> getMaintenanceOtherUsers() {
        return maintenanceOtherUsers;
    }

    public void setMaintenanceOtherUsers(List<MaintenanceOtherUser> maintenanceOtherUsers) {
        this.maintenanceOtherUsers = maintenanceOtherUsers;
    }
}
