/*
 * Base for stored objects that carry their table row id, where -1 means not yet stored.
 * synchronizeWithDatabase first lets the table find a matching row or insert one, then syncs the
 * relations, then merges, which updates the row that is now stored.
 */
package com.dalvaro.engine.database;

import com.dalvaro.engine.network.Response;

public abstract class DatabaseObject extends Response implements
        IDatabaseModelItem {

    public static final int NEW_ID = -1;
    private int mId = NEW_ID;
    protected final DatabaseManager mDatabaseManager;
    private final AbstractTable mTable;

    protected DatabaseObject(DatabaseManager pDatabaseManager, AbstractTable pTable) {
        mDatabaseManager = pDatabaseManager;
        mTable = pTable;
    }

    @Override
    public final void synchronizeWithDatabase() {
        // With no table, only the relations are synchronised.
        if (mTable != null && !mTable.exists(this)) {
            mTable.insert(this);
        }
        synchronizeRelationsWithDatabase();
        if (mTable != null) {
            mTable.merge(this);
        }
    }

    public final boolean isNew() {
        return mId == NEW_ID;
    }

    public final int getRowId() {
        return mId;
    }

    public final void setRowId(int id) {
        mId = id;
    }
}
