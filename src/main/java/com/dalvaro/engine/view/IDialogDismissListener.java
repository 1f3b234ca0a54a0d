package com.dalvaro.engine.view;

/**
 * Listener for dismissing dialog
 */
public interface IDialogDismissListener<T> {

    /**
     * On dismiss listener
     *
     * @param pWhichButton if this was set, else null
     * @param pDialog      if this was set, else null
     */
    void onDismiss(Object pWhichButton, Object pDialog);
}
