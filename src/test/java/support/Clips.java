/*
 * Encodes test videos by running ffmpeg, which must be on the PATH, into one temp folder shared
 * for the whole run. It also offers Robolectric helpers: a shadow-prepared MediaPlayer of a chosen
 * duration, and waits on the main looper. make reuses a file by its name, so each clip is encoded
 * only once per JVM and rotated copies the clip that withAudio makes.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test clips made with ffmpeg, and a wait for the app's background work. */
public final class Clips {

    /**
     * Created by make on first use and shared by every clip; null until then.
     */
    private static File folder;

    private Clips() {
    }

    /** 8 s of 640x360 test picture at 30 fps with a stereo tone, titled. */
    public static File withAudio() {
        return make("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=640x360:rate=30:duration=8",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=8", "-ac", "2",
                "-metadata", "title=Test clip", "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    public static File withoutAudio() {
        return make("mute.mp4", "-f", "lavfi", "-i", "testsrc=size=640x360:rate=25:duration=3",
                "-c:v", "mpeg4");
    }

    /** The audio clip's streams, tagged as turned by 90 degrees. */
    public static File rotated() {
        return make("rotated.mp4", "-i", withAudio().getPath(), "-c", "copy",
                "-metadata:s:v", "rotate=90");
    }

    /**
     * Synchronized so that parallel callers never both create the folder or encode the same file.
     * An existing file is returned whatever args are passed, so each name must always go with a
     * single set of args.
     */
    public static synchronized File make(String name, String... args) {
        try {
            if (folder == null) {
                folder = Files.createTempDirectory("clips").toFile();
            }
            File file = new File(folder, name);
            if (!file.exists()) {
                // The order is quiet logging, then the caller's inputs and options, then the
                // output path last as ffmpeg expects; a nonzero exit fails the test.
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
                command.addAll(Arrays.asList(args));
                command.add(file.getPath());
                assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
            }
            return file;
        } catch (IOException | InterruptedException e) {
            // I/O and interrupt failures become test failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** A prepared player, as a VideoView hands it to its listeners. */
    public static MediaPlayer player(int durationMillis) {
        // Registers the given duration for the data source "clip" with a zero preparation delay,
        // so prepare below returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("clip");
            player.prepare();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return player;
    }

    public static void idle() {
        // Runs only the tasks the main looper already has; it does not wait for work still on
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // Each round idles the looper, then sleeps 20 ms so that background threads can post their
        // results before the condition is checked again.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
