/*
 * Launcher that hands off to CompressActivity and finishes at once, so it does not stay on the
 * back stack.
 */
package com.galvolix.videocompressos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the compress screen, which opens the picker, and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CompressActivity.class));
        finish();
    }
}
