/*
 * Finishes the owning activity when an error dialog created with finishOnDismiss is dismissed, for
 * example by back or cancel.
 */
package com.galvolix.videocompressos.activity;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

    final ErrorDialogTask task;

    ErrorDismissListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (task.finishOnDismiss) {
            task.activity.finish();
        }
    }

}
