/*
 * Requires every model object to offer a boolean validate check.
 */
package com.dalvaro.engine.database;

public interface IModelObject {
    boolean validate();
}
