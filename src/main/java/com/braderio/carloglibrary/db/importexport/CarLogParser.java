/*
 * Reads the XML written by the export back into entity objects, walking the document once with a
 * pull parser. Each read method starts on its element's start tag and returns on that element's
 * own end tag, so the caller's loop carries on at the next sibling. parse goes through the root
 * into the maintenance section, then into the fuel section, and returns maintenance records first,
 * then fuel entries. Unknown tags at any depth are consumed whole by skip. Fields common to both
 * entity types go through Utils.parseMainClassFields before the type-specific tag names are tried.
 */
package com.braderio.carloglibrary.db.importexport;

import android.util.Xml;

import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;
import com.braderio.carloglibrary.model.fuelconsumption.FuelConsumptionEntity;
import com.braderio.carloglibrary.model.maintenance.MaintenanceCategory;
import com.braderio.carloglibrary.model.maintenance.MaintenancePart;
import com.braderio.carloglibrary.model.maintenance.MaintenanceRecordEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility methods to import CarLog data file
 */
public class CarLogParser {

    /**
     * A null namespace lets each require call match on the tag name alone, in any namespace.
     */
    private static final String ns = null;

    /**
     * Returns one list with the maintenance records followed by the fuel consumption entries;
     * nothing is stored here. The stream is closed in every case, including when parsing throws.
     */
    public static List<CarLogPersistentEntity> parse(InputStream in) throws XmlPullParserException, IOException {
        List<CarLogPersistentEntity> resultList = new ArrayList<CarLogPersistentEntity>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration, which
            // the export writes as UTF-8.
            parser.setInput(in, null);
            // The first nextTag lands on the root start tag and the second on the
            // MaintenanceRecords start tag that readMaintenanceRecordEntities requires; nextTag
            // throws if anything but whitespace comes between tags.
            parser.nextTag();
            parser.nextTag();
            List<MaintenanceRecordEntity> maintenanceRecords = readMaintenanceRecordEntities(parser);

            // The maintenance reader returns on the MaintenanceRecords end tag, so one nextTag
            // reaches the FuelConsumptionRecords start tag; sections in the other order fail in
            // require.
            parser.nextTag();
            List<FuelConsumptionEntity> fuelConsumptionEntities = readFuelConsumptionEntities(parser);

            resultList.addAll(maintenanceRecords);
            resultList.addAll(fuelConsumptionEntities);

        } finally {
            in.close();
        }

        return resultList;

    }

    private static List<MaintenanceRecordEntity> readMaintenanceRecordEntities(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        List<MaintenanceRecordEntity> entries = new ArrayList<MaintenanceRecordEntity>();

        // Throws XmlPullParserException unless the parser sits on this start tag, so a misplaced
        // section stops the import.
        parser.require(XmlPullParser.START_TAG, ns, "MaintenanceRecords");
        // The loop ends only on MaintenanceRecords' own end tag: each child element is fully
        // consumed by its reader or by skip, so no child end tag reaches this check. Text and
        // whitespace events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // starts by looking for the MaintenanceRecordEntity tag
            if (name.equals("MaintenanceRecordEntity")) {
                // The reader returns on this entity's end tag, so the next call to next moves past
                // it.
                entries.add(readMaintenanceRecordEntity(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    // Parses the contents of MaintenanceRecordEntity.
    private static MaintenanceRecordEntity readMaintenanceRecordEntity(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "MaintenanceRecordEntity");
        MaintenanceRecordEntity recordEntity = new MaintenanceRecordEntity();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A tag the shared helper handles is done; only when it returns false are the
            // maintenance-specific names tried.
            if (!Utils.parseMainClassFields(name, parser, recordEntity)) {
                if (name.equals("subject")) {
                    recordEntity.setSubject(Utils.parseString(parser, name));
                } else if (name.equals("totalPrice")) {
                    recordEntity.setTotalPrice(Utils.parseDouble(parser, name));
                } else if (name.equals("laborPrice")) {
                    recordEntity.setLaborPrice(Utils.parseDouble(parser, name));
                } else if (name.equals("partPrice")) {
                    recordEntity.setPartPrice(Utils.parseDouble(parser, name));
                } else if (name.equals("category")) {
                    // A missing value leaves the category unset instead of passing null to
                    // getByOrdinal; the number is the enum ordinal, the same form the DAO stores.
                    Integer category = Utils.parseInteger(parser, name);
                    if (category != null) {
                        recordEntity.setCategory(MaintenanceCategory.getByOrdinal(category));
                    }
                } else if (name.equals("place")) {
                    recordEntity.setPlace(Utils.parseString(parser, name));
                } else if (name.equals("partsList")) {
                    // The nested reader returns on the partsList end tag, so this loop resumes at
                    // the record's next child.
                    recordEntity.setPartsList(readPartEntities(parser));
                } else {
                    skip(parser);
                }
            }
        }

        return recordEntity;
    }

    // Processes parts entries in the feed.
    private static List<MaintenancePart> readPartEntities(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        List<MaintenancePart> entries = new ArrayList<MaintenancePart>();

        parser.require(XmlPullParser.START_TAG, ns, "partsList");
        // Same pattern as the record loop: ends on partsList's own end tag, and only Part children
        // are collected.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the part tag
            if (name.equals("Part")) {
                entries.add(readPartEntity(parser));
            } else {
                skip(parser);
            }
        }

        return entries;
    }

    // Parses the contents of a part.
    private static MaintenancePart readPartEntity(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "Part");
        MaintenancePart partEntity = new MaintenancePart();

        // Only partName and partPrice are read; any other child, such as an id, is consumed by
        // skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("partName")) {
                partEntity.setPartName(Utils.parseString(parser, name));
            } else if (name.equals("partPrice")) {
                partEntity.setPartPrice(Utils.parseDouble(parser, name));
            } else {
                skip(parser);
            }
        }

        return partEntity;
    }

    private static List<FuelConsumptionEntity> readFuelConsumptionEntities(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        List<FuelConsumptionEntity> entries = new ArrayList<FuelConsumptionEntity>();

        // Requires the fuel section start tag that parse moved to; its entries are collected like
        // the maintenance ones.
        parser.require(XmlPullParser.START_TAG, ns, "FuelConsumptionRecords");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // starts by looking for the FuelConsumptionEntity tag
            if (name.equals("FuelConsumptionEntity")) {
                entries.add(readFuelConsumptionEntity(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    // Parses the contents of FuelConsumptionEntity.
    private static FuelConsumptionEntity readFuelConsumptionEntity(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "FuelConsumptionEntity");
        FuelConsumptionEntity recordEntity = new FuelConsumptionEntity();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // As with maintenance records, shared fields are tried first and fuel-specific names
            // only when the helper returns false.
            if (!Utils.parseMainClassFields(name, parser, recordEntity)) {
                if (name.equals("quantity")) {
                    recordEntity.setQuantity(Utils.parseDouble(parser, name));
                } else if (name.equals("totalPrice")) {
                    recordEntity.setTotalPrice(Utils.parseDouble(parser, name));
                } else if (name.equals("unitPrice")) {
                    recordEntity.setUnitPrice(Utils.parseDouble(parser, name));
                } else if (name.equals("mileage")) {
                    recordEntity.setMileage(Utils.parseDouble(parser, name));
                } else if (name.equals("previousMileage")) {
                    recordEntity.setPreviousMileage(Utils.parseDouble(parser, name));
                } else if (name.equals("consumption")) {
                    recordEntity.setConsumption(Utils.parseDouble(parser, name));
                } else if (name.equals("consumptionUnits")) {
                    // Units are looked up by key, not by ordinal; a missing value leaves them
                    // unset.
                    Integer consumptionUnits = Utils.parseInteger(parser, name);
                    if (consumptionUnits != null) {
                        recordEntity.setConsumptionUnits(ConsumptionUnits.getByKey(consumptionUnits));
                    }
                } else {
                    skip(parser);
                }
            }
        }

        return recordEntity;
    }


    /**
     * Consumes the current element with all its descendants and stops on its matching end tag.
     * depth counts open elements: for <a><b/></a>, a's start gives 1, b's start 2, b's end 1, a's
     * end 0, and the loop stops. Calling it anywhere but on a start tag throws
     * IllegalStateException.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
