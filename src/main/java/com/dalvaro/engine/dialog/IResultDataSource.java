/*
 * Lets a dialog read back a data source's result and check it.
 */
package com.dalvaro.engine.dialog;

import com.dalvaro.engine.fragment.PersistentData;

public interface IResultDataSource {

    PersistentData<?> getResult();

    boolean validateBeforeSubmit();

    boolean validate();
}
