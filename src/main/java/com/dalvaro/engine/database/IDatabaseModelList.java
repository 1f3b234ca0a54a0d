/*
 * Model collection, synchronised as a whole, whose delete returns a List.
 */
package com.dalvaro.engine.database;

import java.util.List;

public interface IDatabaseModelList<T extends DatabaseObject> extends IDatabaseModelItem {
    List<T> delete(T pObject);
}
