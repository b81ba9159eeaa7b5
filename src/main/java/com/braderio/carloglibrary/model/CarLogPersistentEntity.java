/*
 * Base state and export logic shared by stored car-log records. Each entity carries an id, an
 * optional date and the owning car id. getExportString wraps these, then the subclass body from
 * getExportEntityString, in an element named by getExportEntityName, so subclasses supply only
 * their own fields and tag name.
 */
package com.braderio.carloglibrary.model;

import java.io.Serializable;
import java.util.Calendar;

public abstract class CarLogPersistentEntity implements Serializable {

    protected Long id;
    protected Calendar date;
    private Long carId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }


    protected abstract String getExportEntityString();

    protected abstract String getExportEntityName();

    public String getExportString() {

        StringBuilder builder = new StringBuilder("<" + getExportEntityName() + ">\n");
        builder.append("\t<id>").append(id).append("</id>\n");
        // The date is written as epoch milliseconds and left out entirely when unset, while id and
        // carId are always written, as the text null when unset.
        if (date != null)
            builder.append("\t<date>").append(date.getTime().getTime()).append("</date>\n");
        builder.append("\t<carId>").append(carId).append("</carId>\n");
        builder.append(getExportEntityString());
        builder.append("</").append(getExportEntityName()).append(">\n");

        return builder.toString();
    }

}
