/*
 * Gives the MIME type lists for picking and for converting; each call builds a new array, so a
 * caller may change it freely.
 */
package util;

public final class MediaFilters {

    private MediaFilters() {
    }

    /**
     * The MIME types that the picker offers.
     */
    public static String[] getPickFilter() {
        return new String[]{"video/*"};
    }

    /**
     * The MIME types that the converter writes.
     */
    public static String[] getConvertFilter() {
        return new String[]{"video/mp4"};
    }
}
