/*
 * Model collection, synchronised as a whole, whose delete returns a Map.
 */
package com.dalvaro.engine.database;

import java.util.Map;

public interface IDatabaseModelMap<T extends DatabaseObject> extends IDatabaseModelItem {
    Map<?, ?> delete(T pObject);
}
