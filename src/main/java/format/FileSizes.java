/*
 * Formats a byte count as a short readable size.
 */
package format;

import java.util.Locale;

public final class FileSizes {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private FileSizes() {
    }

    /**
     * A readable size in steps of 1024: 12,700,000 bytes gives "12.1 MB".
     */
    public static String formatSize(long bytes) {
        double size = bytes;
        int unit = 0;
        // The unit limit makes GB the largest unit, so 2 TB shows as "2048.0 GB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Below 1024 the exact count prints without a decimal, as in "500 B"; Locale.US keeps the
        // dot as the decimal separator.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }
}
