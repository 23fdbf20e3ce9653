/*
 * Opens the system content picker as a go-between and forwards the picked URI to another screen as
 * a new activity, not as a result. createIntent stores the target class and the MIME filter.
 * onCreate launches the picker once, and onActivityResult starts the target and then always
 * finishes.
 */
package com.galvolix.mediapicker.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system for one video of the filter's types, then starts the target class with
 * ARG_RETURN_DATA and the chosen video as data, and closes; a cancel just closes it.
 */
public class MediaPickActivity extends Activity {

    /**
     * Checked in onActivityResult so that only this picker's answer is forwarded.
     */
    private static final int REQUEST_PICK = 1;

    /**
     * option1, option2 and option3 are taken and not used.
     */
    public static Intent createIntent(Context context, int option1, int option2,
                                      Class<?> targetClass, Object option3, String[] filter) {
        return new Intent(context, MediaPickActivity.class)
                .putExtra("targetClass", targetClass)
                .putExtra("filter", filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state the picker was already launched, so it is not opened again.
        if (savedInstanceState == null) {
            String[] filter = getIntent().getStringArrayExtra("filter");
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(filter.length == 1 ? filter[0] : "video/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, filter);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Class<?> target = (Class<?>) getIntent().getSerializableExtra("targetClass");
            // The read grant the picker gave this activity for the URI is passed on to the target
            // screen.
            startActivity(new Intent(this, target)
                    .putExtra("ARG_RETURN_DATA", true)
                    .setData(data.getData())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        // Runs for every result, including a cancel or another request code, so this screen never
        // stays visible.
        finish();
    }
}
