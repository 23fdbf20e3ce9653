/*
 * Passes a click on to onSafeClick only when enough time has gone by since the last click it
 * passed.
 */
package util;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes within MIN_INTERVAL ms of the last one taken, so a double tap does
 * not start the same work twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;
    private long lastClickTime;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime is 0 until the first click, so that one always passes; ignored clicks
        // don't move the timer, so taps at 5000, 5400 and 6000 ms run the first and the last.
        if (lastClickTime > 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }
}
