/*
 * Holds the settings for one dialog: title, content, sub-content, button labels and listeners,
 * cancelability, a checkbox and a fullscreen progress look. Each is set through a setter that
 * returns this, so calls can be chained. Other code reads the values back through the getters to
 * build the dialog, then hands the built Dialog in through setDialog. Once a dialog is attached,
 * updateContent pushes progress values and text into it on its owner activity's UI thread.
 */
package com.dalvaro.engine.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;

import com.dalvaro.engine.R;
import com.dalvaro.engine.view.MyTextView;

public class DialogContainer {

    private String mTitle;
    private String mContent;
    /**
     * Starts true, so a dialog is cancelable unless setCancelable(false) is called.
     */
    private boolean mCancelable = true;
    private Dialog mDialog;
    private boolean mIsIndeterminate = false;
    /**
     * Only setFullscreenProgress sets this, and nothing here sets it back to false, so once it is
     * on it stays on for this container.
     */
    private boolean mFullscreenProgress;
    private int mFullScreenLogoId;
    private Drawable mFullScreenBackground;
    private boolean mHasCheckBox;
    private String mCheckBoxLabel;
    private boolean mCheckBoxValue;
    private OnCheckedChangeListener mCheckBoxListener;
    private String mSubContent;

    public String getSubContent() {
        return mSubContent;
    }

    public DialogContainer setSubContent(final String pSubContent) {
        mSubContent = pSubContent;
        return this;
    }

    public String getNeutralLabel() {
        return mNeutralLabel;
    }

    public DialogContainer setNeutralLabel(final String pNeutralLabel) {
        mNeutralLabel = pNeutralLabel;
        return this;
    }

    public String getPositiveLabel() {
        return mPositiveLabel;
    }

    public DialogContainer setPositiveLabel(final String pPositiveLabel) {
        mPositiveLabel = pPositiveLabel;
        return this;
    }

    public String getNegativeLabel() {
        return mNegativeLabel;
    }

    public DialogContainer setNegativeLabel(final String pNegativeLabel) {
        mNegativeLabel = pNegativeLabel;
        return this;
    }

    private String mNeutralLabel;
    private String mNegativeLabel;
    private String mPositiveLabel;
    /**
     * Button callbacks, null until set; the container only stores them and hands them back through
     * the getters.
     */
    private OnClickListener mNeutralListener;
    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;
    private OnDismissListener mOnDismissListener;

    public OnClickListener getNeutralListener() {
        return mNeutralListener;
    }

    public DialogContainer setNeutralListener(OnClickListener pNeutralListener) {
        this.mNeutralListener = pNeutralListener;
        return this;
    }

    public OnClickListener getPositiveListener() {
        return mPositiveListener;
    }

    public DialogContainer setPositiveListener(OnClickListener pPositiveListener) {
        this.mPositiveListener = pPositiveListener;
        return this;
    }

    public OnClickListener getNegativeListener() {
        return mNegativeListener;
    }

    public DialogContainer setNegativeListener(OnClickListener pNegativeListener) {
        this.mNegativeListener = pNegativeListener;
        return this;
    }

    public OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    public DialogContainer setOnDismissListener(OnDismissListener pOnDismissListener) {
        this.mOnDismissListener = pOnDismissListener;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public DialogContainer setCancelable(final boolean pCancelable) {
        mCancelable = pCancelable;
        return this;
    }

    /**
     * Unlike the other setters this does not chain; updateContent does nothing until a dialog has
     * been given here.
     */
    public void setDialog(final Dialog pDialog) {
        this.mDialog = pDialog;
    }

    /**
     * Can be called from a worker thread because the work is posted to the owner activity's UI
     * thread. If there is no dialog yet, or it has no owner activity, the call is dropped rather
     * than queued.
     */
    public void updateContent(final int progress, final int secondaryProgress, final String progressText) {
        if (mDialog != null && mDialog.getOwnerActivity() != null) {
            // mDialog is read when the Runnable runs, not when it is posted, so a later setDialog
            // call changes which dialog gets the update.
            mDialog.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A layout with R.id.progressbar takes priority: its bar gets both progress
                    // values and the MyTextView under R.id.text gets the text, so such a layout
                    // must hold both views. For example updateContent(40, 70, "x") sets the bar to
                    // 40 with 70 as secondary progress.
                    if (mDialog.findViewById(R.id.progressbar) != null) {
                        ProgressBar pb = (ProgressBar) mDialog.findViewById(R.id.progressbar);
                        pb.setProgress(progress);
                        pb.setSecondaryProgress(secondaryProgress);
                        MyTextView txt = (MyTextView) mDialog.findViewById(R.id.text);
                        txt.setText(progressText);
                    } else if (mDialog instanceof ProgressDialog) {
                        ProgressDialog pd = (ProgressDialog) mDialog;
                        pd.setProgress(progress);
                        pd.setMessage(progressText);
                        pd.setSecondaryProgress(secondaryProgress);
                    }

                }
            });
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public DialogContainer setTitle(final String pTitle) {
        this.mTitle = pTitle;
        return this;
    }

    public DialogContainer setContent(final String pContent) {
        this.mContent = pContent;
        return this;
    }

    public DialogContainer setIndeterminate(final boolean pIsIndeterminate) {
        this.mIsIndeterminate = pIsIndeterminate;
        return this;
    }

    public boolean isIndeterminate() {
        return mIsIndeterminate;
    }

    public boolean isFullscreenProgress() {
        return mFullscreenProgress;
    }

    /**
     * Takes the background and the logo resource id together and turns the fullscreen flag on;
     * both are read back through getFullScreenBackground and getFullScreenLogoId.
     */
    public DialogContainer setFullscreenProgress(final Drawable pFullScreenBackground, final int pLogoId) {
        this.mFullscreenProgress = true;
        mFullScreenLogoId = pLogoId;
        mFullScreenBackground = pFullScreenBackground;
        return this;
    }

    public int getFullScreenLogoId() {
        return mFullScreenLogoId;
    }

    public Drawable getFullScreenBackground() {
        return mFullScreenBackground;
    }

    /**
     * Sets the checkbox flag and stores its label, initial value and listener in one call.
     * hasCheckBox stays false until this is called.
     */
    public DialogContainer setCheckbox(final String pLabel, final boolean pValue, final OnCheckedChangeListener pListener) {
        mHasCheckBox = true;
        mCheckBoxLabel = pLabel;
        mCheckBoxValue = pValue;
        mCheckBoxListener = pListener;
        return this;
    }

    public boolean hasCheckBox() {
        return mHasCheckBox;
    }

    public String getCheckBoxLabel() {
        return mCheckBoxLabel;
    }

    public boolean getCheckBoxValue() {
        return mCheckBoxValue;
    }

    public OnCheckedChangeListener getCheckBoxListener() {
        return mCheckBoxListener;
    }
}
