/*
 * Finishes the owning activity when OK is pressed on an error dialog created with finishOnDismiss
 * set.
 */
package com.galvolix.videocompressos.activity;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {

    final ErrorDialogTask task;

    ErrorOkListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (task.finishOnDismiss) {
            task.activity.finish();
        }
    }

}
