package com.lorsator.container;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to reload after a failed load. Both buttons call into the activity given by
 * setContainerActivity, or else the one that the dialog is shown in.
 */
public class LoadFailedFragment extends DialogFragment {

    private ContainerActivity mContainerActivity;

    public void setContainerActivity(ContainerActivity containerActivity) {
        mContainerActivity = containerActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, after a rotation or a restore, was never handed its
        // activity.
        if (mContainerActivity == null) {
            mContainerActivity = (ContainerActivity) getActivity();
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.load_failed_content)
                .setPositiveButton(R.string.load_failed_reload, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reload retries loading asynchronously. Close ends the whole activity
                        // rather than only the dialog.
                        mContainerActivity.retryLoadAsync();
                    }
                })
                .setNegativeButton(R.string.load_failed_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mContainerActivity.finish();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
