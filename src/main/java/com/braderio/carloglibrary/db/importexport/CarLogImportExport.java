package com.braderio.carloglibrary.db.importexport;

import android.app.Activity;

import com.braderio.carloglibrary.db.fuelconsumption.FuelConsumptionDAO;
import com.braderio.carloglibrary.db.maintenance.MaintenanceDAO;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Class to allow data import/export
 */
public class CarLogImportExport {

    private static final String EXPORT_FILE_NAME = "carlog_data_export.tim";
    private static final String EXPORT_CHARSET_NAME = "UTF-8";

    /**
     * Creates an XML data export file and puts it into 'exportDirectory' directory.
     *
     * @param ctx                  The activity used to access the database
     * @param exportDirectory      Directory in which the export file is created and written to.
     */
    public static void exportCarLogData(Activity ctx, File exportDirectory) throws IOException {
        // The file name is fixed, so each export overwrites the previous one in the same
        // directory.
        FileOutputStream out = new FileOutputStream(new File(exportDirectory, EXPORT_FILE_NAME));
        String content = getCarLogDataExportString(ctx);
        // getBytes() uses the platform default charset, while the XML header declares UTF-8; the
        // two agree only where the default is UTF-8.
        out.write(content.getBytes());
        out.close();
    }

    /**
     * Generates an XML data export file string.
     *
     * @param ctx                  The activity used to access the database
     * @return A string holding an xml data export
     */
    public static String getCarLogDataExportString(Activity ctx) {

        // Section order here (maintenance, then fuel) must match the order CarLogParser.parse
        // reads them in, since the parser walks tags positionally.
        StringBuilder exportBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + EXPORT_CHARSET_NAME + "\"?>\n");
        exportBuilder.append("<CarLogDataExport>\n");

        exportBuilder.append("<MaintenanceRecords>\n");
        MaintenanceDAO maintenanceDAO = new MaintenanceDAO(ctx);
        // Each DAO is opened and closed around its own read, so the two sections may come from
        // separate database sessions.
        maintenanceDAO.open();
        List<MaintenanceRecordEntity> allMaintenanceRecords = maintenanceDAO.getAllMaintenanceRecords();

        for (MaintenanceRecordEntity entity : allMaintenanceRecords) {
            exportBuilder.append(entity.getExportString());
        }

        maintenanceDAO.close();
        exportBuilder.append("</MaintenanceRecords>\n");

        exportBuilder.append("<FuelConsumptionRecords>\n");
        FuelConsumptionDAO fuelConsumptionDAO = new FuelConsumptionDAO(ctx);
        fuelConsumptionDAO.open();
        List<FuelConsumptionEntity> fuelConsumptionEntities = fuelConsumptionDAO.getAllFuelConsumptionRecords();

        for (FuelConsumptionEntity entity : fuelConsumptionEntities) {
            exportBuilder.append(entity.getExportString());
        }

        fuelConsumptionDAO.close();
        exportBuilder.append("</FuelConsumptionRecords>\n");

        exportBuilder.append("</CarLogDataExport>\n");
        return exportBuilder.toString();
    }
}
