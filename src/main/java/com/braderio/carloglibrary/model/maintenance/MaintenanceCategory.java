/*
 * Categories of maintenance records, with a lookup from an exported ordinal back to its constant.
 */
package com.braderio.carloglibrary.model.maintenance;

public enum MaintenanceCategory {
    Repair,
    Maintenance,
    Insurance,
    TyreChange,
    CarWash;

    /**
     * Each constant's ordinal is checked in turn, so 3 yields TyreChange and any value outside 0
     * to 4 yields null.
     */
    public static MaintenanceCategory getByOrdinal(int ordNumber) {
        return Repair.ordinal() == ordNumber ? Repair :
                Maintenance.ordinal() == ordNumber ? Maintenance :
                Insurance.ordinal() == ordNumber ? Insurance :
                TyreChange.ordinal() == ordNumber ? TyreChange :
                CarWash.ordinal() == ordNumber ? CarWash : null;
    }
}
