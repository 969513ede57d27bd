/*
 * Wraps a ContentValues record keyed by column name and reads typed values out of it.
 */
package com.calvenor.core.models;

import android.content.ContentValues;

import org.joda.time.DateTime;

/**
 * Model backed by a plain ContentValues record.
 */
public abstract class BaseModel {

    public ContentValues values;

    public BaseModel(ContentValues values) {
        this.values = values;
    }


    /**
     * The stored value is read as milliseconds since the epoch and handed to Joda as the instant.
     */
    public DateTime getAsDate(String columnTitle) {
        return new DateTime(values.getAsLong(columnTitle));
    }

    /**
     * This unboxes the stored value, so a key missing from the record throws a
     * NullPointerException.
     */
    public int getAsInt(String columnTitle) {
        return values.getAsInteger(columnTitle);
    }

    public long getAsLong(String columnTitle) {
        return values.getAsLong(columnTitle);
    }

    public String getAsString(String columnTitle) {
        return values.getAsString(columnTitle);
    }

    /**
     * Reads the "_id" key, which DataSource.insert fills in after a successful insert.
     */
    public long getId() {
        return values.getAsLong("_id");
    }
}
