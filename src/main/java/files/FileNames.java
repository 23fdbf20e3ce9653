/*
 * Splits a path's last name into base name and suffix, treating null as an empty path.
 */
package files;

import java.io.File;

public final class FileNames {

    private FileNames() {
    }

    /**
     * The file name's suffix with its dot, ".mp4" for "/movies/clip.mp4"; "" when it has none.
     */
    public static String suffixOf(String path) {
        String name = new File(path == null ? "" : path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a leading dot alone, so ".nomedia" has no suffix, while "clip." gives
        // ".".
        return dot > 0 ? name.substring(dot) : "";
    }

    /**
     * The file's name without folder and suffix, "clip" for "/movies/clip.mp4".
     */
    public static String baseNameOf(String path) {
        String name = new File(path == null ? "" : path).getName();
        // Works on the name only, so dots in folder names never count.
        return name.substring(0, name.length() - suffixOf(name).length());
    }
}
