/*
 * Callbacks for a dialog's three buttons; the positive one also receives any result values as
 * varargs.
 */
package com.dalvaro.engine.dialog;

import android.content.DialogInterface;

public interface IDialogClickListener<T, U> {
    public void onNeutralButton(final DialogInterface di);

    public void onPositiveButton(final DialogInterface di, final Object... pObject);

    public void onNegativeButton(final DialogInterface di);
}
