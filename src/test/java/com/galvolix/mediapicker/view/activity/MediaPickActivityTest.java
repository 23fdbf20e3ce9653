/*
 * Checks that MediaPickActivity asks the system for a video at once, then hands the chosen address
 * to its target activity, or simply closes on cancel.
 */
package com.galvolix.mediapicker.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvolix.videocompressos.activity.CompressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import util.MediaFilters;

@RunWith(RobolectricTestRunner.class)
public class MediaPickActivityTest {

    private MediaPickActivity open() {
        // Targets CompressActivity with the picker's MIME list; setup runs onCreate, which already
        // sends the request.
        Intent intent = MediaPickActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 0,
                CompressActivity.class, null, MediaFilters.getPickFilter());
        return Robolectric.buildActivity(MediaPickActivity.class, intent).setup().get();
    }

    @Test
    public void chosenVideoRelaunchesTheTarget() {
        MediaPickActivity activity = open();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        assertEquals("video/*", ask.intent.getType());
        assertArrayEquals(MediaFilters.getPickFilter(),
                ask.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri chosen = Uri.parse("content://media/external/video/media/7");
        // receiveResult delivers the answer as the system's chooser would, with the picked address
        // as the result data.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent().setData(chosen));
        Intent target = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), target.getComponent().getClassName());
        // The target is relaunched with ARG_RETURN_DATA set and the chosen content address as its
        // data, and the picker finishes.
        assertTrue(target.getBooleanExtra("ARG_RETURN_DATA", false));
        assertEquals(chosen, target.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelCloses() {
        MediaPickActivity activity = open();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // On cancel nothing further starts and the picker finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
