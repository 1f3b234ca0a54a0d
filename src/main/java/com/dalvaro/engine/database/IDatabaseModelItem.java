package com.dalvaro.engine.database;

public interface IDatabaseModelItem extends IModelObject {
    /**
     * Stores the item and its relations to the database
     */
    void synchronizeWithDatabase();

    void synchronizeRelationsWithDatabase();

}
