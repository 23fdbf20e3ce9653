/*
 * Checks, under Robolectric, that the Android ComponentsHolder ties EventBus to the main Looper,
 * and that CanvasCompat's saveLayerAlphaCompat adds and removes exactly one save level.
 */
package app.eventbus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import app.canvas.compat.CanvasCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ComponentsHolderTest {

    @Test
    public void androidHolderTellsTheMainThreadAndPostsOnIt() throws Exception {
        assertTrue(ComponentsHolder.isAvailable());
        ComponentsHolder holder = ComponentsHolder.getDefault();
        assertNotNull(holder);
        assertSame(Looper.getMainLooper(), holder.mainThreadSupplier.get());
        MainThreadSupport support = holder.eventBusComponents;
        // The test body runs on the main thread, so this is true; the thread below must give
        // false.
        assertTrue(support.isMainThread());
        // Starts as true, so only a false written by the other thread passes; join makes sure that
        // write is finished and visible before the check.
        AtomicBoolean other = new AtomicBoolean(true);
        Thread thread = new Thread(() -> other.set(support.isMainThread()));
        thread.start();
        thread.join();
        assertFalse(other.get());
        // The poster must be a HandlerPoster on the main Looper, so subscribers on the main thread
        // get their events there.
        assertTrue(support.createPoster(EventBus.getDefault()) instanceof HandlerPoster);
        assertSame(Looper.getMainLooper(),
                ((HandlerPoster) support.createPoster(EventBus.getDefault())).getLooper());
    }

    @Test
    public void saveLayerAlphaCountRestores() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        int before = canvas.getSaveCount();
        int count = CanvasCompat.saveLayerAlphaCompat(canvas, 0, 0, 10, 10, 128);
        assertEquals(before + 1, canvas.getSaveCount());
        // The returned count restores the canvas to the level it had before the call.
        canvas.restoreToCount(count);
        assertEquals(before, canvas.getSaveCount());
    }
}
