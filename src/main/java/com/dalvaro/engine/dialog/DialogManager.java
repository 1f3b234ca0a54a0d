/*
 * Tracks the dialogs and toasts an activity shows as stacks, so the newest dialog can be hidden on
 * pause, shown again on resume and dismissed first. showDialog and the dismiss calls keep the
 * dialog stack in step with what is on screen.
 */
package com.dalvaro.engine.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalvaro.engine.MyActionBarActivity;

import java.util.Stack;

public class DialogManager {
    private final Stack<Dialog> mDialogs = new Stack<>();
    private final Stack<Toast> mToasts = new Stack<>();

    /**
     * Returns false and records nothing if the activity is finishing; otherwise the dialog is
     * recorded and true is returned even if show() threw.
     */
    public boolean showDialog(MyActionBarActivity pActivity, Dialog pDialog) {
        boolean returnVal = false;

        if (!pActivity.isFinishing()) {
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pDialog.setOwnerActivity(pActivity);
            mDialogs.add(pDialog);
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * Cancels and drops the previous toast first, so the toast stack never holds more than one
     * entry.
     */
    public void showToast(Toast pToast) {
        dismissLastToast();
        pToast.show();
        mToasts.add(pToast);
    }

    /**
     * Dismisses the top dialog only while its owner activity is live and the dialog is showing,
     * but pops it whenever the stack is non-empty.
     */
    public void dismissLastDialog() {
        if (!mDialogs.isEmpty() && !mDialogs.peek().getOwnerActivity().isFinishing() && mDialogs.peek().isShowing()) {
            mDialogs.peek().dismiss();
        }
        if (!mDialogs.isEmpty()) {
            mDialogs.pop();
        }
    }

    private void dismissLastToast() {
        if (!mToasts.isEmpty()) {
            Toast toast = mToasts.pop();
            toast.cancel();
        }
    }

    public void dismissDialog(DialogInterface pDialog) {
        try {
            pDialog.dismiss();
        } catch (Exception e) {
        }
        if (!mDialogs.isEmpty()) {
            mDialogs.remove(pDialog);
        }
    }

    /**
     * Only the top dialog is moved to the new activity and shown again; older ones stay as they
     * are.
     */
    public void onResume(MyActionBarActivity pActivity) {
        if (!mDialogs.isEmpty() && !pActivity.isFinishing()) {
            mDialogs.peek().setOwnerActivity(pActivity);
            try {
                mDialogs.peek().show();
            } catch (Exception e) {
            }
        }
    }

    public void onPause(MyActionBarActivity pActivity) {
        if (!mDialogs.isEmpty() && !pActivity.isFinishing()) {
            try {
                mDialogs.peek().hide();
            } catch (Exception e) {
            }
        }
    }

    public Dialog getLastDialog() {
        return !mDialogs.isEmpty() ? mDialogs.peek() : null;
    }

    public Stack<Dialog> getDialogs() {
        return mDialogs;
    }
}
