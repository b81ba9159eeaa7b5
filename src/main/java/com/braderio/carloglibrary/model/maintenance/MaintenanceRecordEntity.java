/*
 * Maintenance record that adds a subject, a total, labor and part price split, a place, a category
 * and an optional list of parts to the common entity fields. Parts are added and removed through
 * helpers that manage the lazily created list. Export XML-escapes the text fields, writes the
 * category as its ordinal and nests each part as a Part element.
 */
package com.braderio.carloglibrary.model.maintenance;

import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.model.CarLogPersistentEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class MaintenanceRecordEntity extends CarLogPersistentEntity {

	private String subject;
	private Double totalPrice;
	private Double laborPrice;
	private Double partPrice;
	private String place;
	private MaintenanceCategory category;
	private List<MaintenancePart> partsList;
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public Double getLaborPrice() {
		return laborPrice;
	}
	public void setLaborPrice(Double laborPrice) {
		this.laborPrice = laborPrice;
	}
	public Double getPartPrice() {
		return partPrice;
	}
	public void setPartPrice(Double partPrice) {
		this.partPrice = partPrice;
	}
	public MaintenanceCategory getCategory() {
		return category;
	}
	public void setCategory(MaintenanceCategory category) {
		this.category = category;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public List<MaintenancePart> getPartsList() {
		return partsList;
	}
	public void setPartsList(List<MaintenancePart> partsList) {
		this.partsList = partsList;
	}

	/**
	 * The list is created on first use, so a record built without setPartsList can still take
	 * parts.
	 */
	public void addPart(MaintenancePart part) {
		if(partsList==null)
			partsList = new ArrayList<MaintenancePart>();
		
		partsList.add(part);
	}

	/**
	 * A part with an id is matched by id, so a different object standing for the same stored part
	 * still removes it. A part without an id falls back to List.remove, which drops the first
	 * element that equals it.
	 */
	public void removePart(MaintenancePart part) {
		
		if(part.getId()!=null) {
			int i = 0;
			for(MaintenancePart listedPart : partsList) {
				if(part.getId().equals(listedPart.getId())) {
					// The part is removed by index and the method returns at once, before the
					// for-each iterator advances, which keeps the loop from throwing
					// ConcurrentModificationException.
					partsList.remove(i);
					return;
				}
				i++;
			}
		} else {
			partsList.remove(part);
		}
		
	}


    @Override
    protected String getExportEntityString() {
        StringBuilder builder = new StringBuilder();
        // Free-text fields go through escapeXml10 so that characters such as < or & do not break
        // the markup. Numbers are written as they are.
        builder.append("\t<subject>").append(StringEscapeUtils.escapeXml10(subject)).append("</subject>");
        builder.append("\n\t<totalPrice>").append(totalPrice).append("</totalPrice>");
        builder.append("\n\t<laborPrice>").append(laborPrice).append("</laborPrice>");
        builder.append("\n\t<partPrice>").append(partPrice).append("</partPrice>");
        // The category is exported by ordinal, which matches MaintenanceCategory.getByOrdinal.
        // category must be set before export.
        builder.append("\n\t<category>").append(category.ordinal()).append("</category>");
        builder.append("\n\t<place>").append(StringEscapeUtils.escapeXml10(place)).append("</place>");
        // The partsList block appears only when Utils.isNotEmpty accepts the list. Without it the
        // body ends after </place> with no newline, so the base class's closing tag follows on the
        // same line.
        if(Utils.isNotEmpty(partsList)) {
            builder.append("\n\t<partsList>");
            for(MaintenancePart part : partsList) {
                builder.append("\n\t\t<Part>");
                builder.append("\n\t\t\t<id>").append(part.getId()).append("</id>");
                builder.append("\n\t\t\t<partName>").append(StringEscapeUtils.escapeXml10(part.getPartName())).append("</partName>");
                builder.append("\n\t\t\t<partPrice>").append(part.getPartPrice()).append("</partPrice>");
                builder.append("\n\t\t</Part>");
            }
            builder.append("\n\t</partsList>\n");
        }

        return builder.toString();
    }

    @Override
    protected String getExportEntityName() {
        return "MaintenanceRecordEntity";
    }
}
