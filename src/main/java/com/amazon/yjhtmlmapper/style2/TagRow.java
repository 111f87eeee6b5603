/*
 * An ordered, growable list of string fields that is compared and hashed by content, the row type
 * MappingFilter.matches evaluates. Rows are filled with add, built from four fields, or pre-sized
 * with empty strings so that setField can overwrite positions in place.
 */
package com.amazon.yjhtmlmapper.style2;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a row of string fields.
 * 
 */
public class TagRow {
    private ArrayList<String> fields;

    /**
     * Constructor
     */
    public TagRow() {
        this.fields = new ArrayList<String>();
    }

    /**
     * Constructor
     * 
     * @param numFields
     */
    public TagRow(final int numFields) {
        // Pre-filling numFields empty strings makes positions 0 to numFields-1 exist, since
        // setField replaces and never appends.
        this.fields = new ArrayList<String>(numFields);
        for (int idx = 0; idx < numFields; ++idx) {
            this.fields.add("");
        }
    }

    /**
     * @param location
     * @param tag
     * @param attrName
     * @param attrVal
     */
    public TagRow(final String location, final String tag, final String attrName, final String attrVal) {
        // Fields are stored in order, location at 0, tag at 1, attribute name at 2 and value at 3,
        // as given, without trimming or null replacement.
        this.fields = new ArrayList<String>(4);
        this.fields.add(location);
        this.fields.add(tag);
        this.fields.add(attrName);
        this.fields.add(attrVal);
    }

    public void add(final String value) {
        this.fields.add(value);
    }

    public int size() {
        return this.fields.size();
    }

    /**
     * @param pos
     *            - field number
     * @return the field at the given position
     */
    public String getField(final int pos) {
        // A position at or beyond the size throws IllegalArgumentException; e.g. getField(4) on a
        // four-field row fails.
        if (this.fields.size() <= pos) {
            throw new IllegalArgumentException("Number of m_fields is less than the requested field:" + pos);
        }
        return this.fields.get(pos);
    }

    /**
     * Sets the field, removing any leading or trailing space; null is stored as "null".
     * 
     * @param pos
     * @param value
     */
    public void setField(final int pos, String value) {
        // The value is trimmed before storing, so " a " becomes "a", and null becomes "null"; the
        // position must already exist.
        if (value == null) {
            value = "null";
        }
        this.fields.set(pos, value.trim());
    }

    /**
     * Hashes the fields in order, matching equals, which compares rows field by field.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        for (String field : this.fields) {
            builder = builder.append(field);
        }
        return builder.toHashCode();
    }

    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TagRow) {
            TagRow row2 = (TagRow) obj;
            // Rows of different length are never equal; otherwise every field must be equal at the
            // same position.
            if (this.fields.size() != row2.size()) {
                return false;
            }
            for (int i = 0; i < this.fields.size(); i++) {
                String s1 = this.fields.get(i);
                String s2 = row2.getField(i);
                if (!s1.equals(s2)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
