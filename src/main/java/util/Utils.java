/*
 * Formats durations as time text and opens a web address.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * Formats a duration with HH, mm and ss, and S..S as that many leading digits of the
     * fraction of a second: "HH:mm:ss.SS" gives 1050 ms as "00:00:01.05", as ffmpeg reads it.
     */
    public static String formatTime(String pattern, long millis) {
        // Measures the S run from its first to its last S, so the run must be unbroken and at most
        // three long, the digits the fraction has.
        int digits = pattern.lastIndexOf('S') - pattern.indexOf('S') + 1;
        // The digits are cut, not rounded: 1999 ms with SS gives 99.
        String fraction = String.format(Locale.US, "%03d", millis % 1000).substring(0, digits);
        long seconds = millis / 1000;
        return pattern.replace("HH", String.format(Locale.US, "%02d", seconds / 3600))
                .replace("mm", String.format(Locale.US, "%02d", seconds / 60 % 60))
                .replace("ss", String.format(Locale.US, "%02d", seconds % 60))
                .replaceAll("S+", fraction);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity can start an activity only with this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
