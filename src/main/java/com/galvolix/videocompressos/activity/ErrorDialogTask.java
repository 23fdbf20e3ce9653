/*
 * Shows an error dialog for CompressActivity on the UI thread, replacing any dialog it already
 * shows. Pressing OK or dismissing the dialog finishes the activity when finishOnDismiss is set,
 * through ErrorOkListener and ErrorDismissListener.
 */
package com.galvolix.videocompressos.activity;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.videocompressos.R;

class ErrorDialogTask implements Runnable {

    final CompressActivity activity;
    final boolean finishOnDismiss;

    final String message;

    ErrorDialogTask(CompressActivity activity, String message,
                           boolean finishOnDismiss) {
        this.activity = activity;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void run() {
        // Only one error dialog exists at a time, held in the activity's errorDialog field.
        if (activity.errorDialog != null) {
            activity.errorDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.customAlert);
        builder.setMessage(message)
                .setPositiveButton(activity.getString(android.R.string.ok),
                        new ErrorOkListener(this)).setCancelable(true);

        activity.errorDialog = builder.create();
        activity.errorDialog.setOnDismissListener(new ErrorDismissListener(
                this));

        // Showing a dialog on a finishing activity is skipped.
        if (!activity.isFinishing()) {
            activity.errorDialog.show();
        }
    }
}
