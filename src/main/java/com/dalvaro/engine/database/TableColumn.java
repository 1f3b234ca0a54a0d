/*
 * Holds one column's name, its SQL type text, its position in the owning table and whether it
 * takes part in the unique lookup.
 */
package com.dalvaro.engine.database;

/**
 * Encapsulated information about column in database
 *
 */
public class TableColumn {

    public enum TYPES {
        TEXT, INTEGER, REAL
    }

    private final String mColumName;

    /**
     * Written verbatim after the name in CREATE TABLE, so it may carry constraints as well as a
     * type.
     */
    private final String mType;
    /**
     * Set by AbstractTable.addColumn to the column's position; getColumnNames inserts names at
     * this index.
     */
    private int mIndex;
    private boolean mUniqueIdentifier;

    public TableColumn(String pColumnName, String pType, boolean pUniqueIdentifier) {
        mColumName = pColumnName;
        mType = pType;
        mUniqueIdentifier = pUniqueIdentifier;
    }

    public TableColumn(String pColumnName, TYPES pType, boolean pUniqueIdentifier) {
        this(pColumnName, pType.name(), pUniqueIdentifier);
    }

    public TableColumn(String pColumnName, TYPES pType) {
        this(pColumnName, pType, false);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getColumName() {
        return mColumName;
    }

    public String getType() {
        return mType;
    }

    public boolean isUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public void setUniqueIdentifier() {
        mUniqueIdentifier = true;
    }

}
