/*
 * Turns a width-by-height string into an Android Point, returning null instead of throwing for
 * anything unusable.
 */
package com.galvolix.audiovideoconfig;

import android.graphics.Point;

public final class Resolutions {

    private Resolutions() {
    }

    /**
     * "1280x720" gives the point 1280,720; anything that is not two positive numbers around an x
     * gives null.
     */
    public static Point parse(String resolution) {
        if (resolution == null) {
            return null;
        }
        // Lowercasing accepts an upper-case X, and split drops trailing empty strings, so "1280x"
        // yields one part and fails the length check.
        String[] parts = resolution.trim().toLowerCase().split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            // An empty part, as in "x720", throws NumberFormatException and so ends as null.
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            return width > 0 && height > 0 ? new Point(width, height) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
