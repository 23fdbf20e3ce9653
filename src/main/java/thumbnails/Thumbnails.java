package thumbnails;

import android.content.Context;

import java.io.File;

import files.FileNames;

public final class Thumbnails {

    private Thumbnails() {
    }

    /**
     * The name that stands for the file on screen: its name without folder and suffix, "clip" for
     * "/movies/clip.mp4".
     */
    public static String pathFor(Context context, String path) {
        String name = new File(path == null ? "" : path).getName();
        return name.substring(0, name.length() - FileNames.suffixOf(name).length());
    }
}
