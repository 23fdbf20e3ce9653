/*
 * Builds a record with fields inherited from MediaSource from the text ffmpeg prints about an
 * input. fromProbe fills the path-based fields from the file name, then runs regexes over the
 * whole text, each taking its first match, so only the first video and first audio stream count.
 * millis is shared with the converter's progress parsing, which captures time stamps in the same
 * four groups.
 */
package ffmpeg;

import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import files.FileNames;
import sources.MediaSource;

/**
 * A media file as ffmpeg describes it: fromProbe reads what `ffmpeg -i` prints of the file.
 */
public class MediaFile extends MediaSource {

    private static final Pattern DURATION =
            Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})");
    /**
     * The second group takes the rest of that stream line only, since . stops at a line end; SIZE,
     * BITRATE and FPS then search it.
     */
    private static final Pattern VIDEO = Pattern.compile("Stream #\\S+: Video: (\\w+)(.*)");
    private static final Pattern AUDIO = Pattern.compile("Stream #\\S+: Audio: (\\w+)(.*)");
    /**
     * The comma and space prefix match only a width x height set off as its own list item.
     */
    private static final Pattern SIZE = Pattern.compile(", (\\d+x\\d+)");
    private static final Pattern BITRATE = Pattern.compile("\\d+ kb/s");
    private static final Pattern FPS = Pattern.compile("[\\d.]+ fps");
    /**
     * Audio lines give the rate and then the layout, as in 44100 Hz, stereo; group 2 stops at the
     * next comma.
     */
    private static final Pattern SAMPLE_RATE = Pattern.compile("(\\d+ Hz), ([^,]+)");
    // Newer ffmpeg prints the display matrix, counterclockwise; older ones the rotate tag.
    private static final Pattern MATRIX = Pattern.compile("rotation of (-?[\\d.]+) degrees");
    /**
     * (?m) lets ^ match at each line start, and the leading spaces tie it to an indented metadata
     * line.
     */
    private static final Pattern ROTATE = Pattern.compile("(?m)^ +rotate +: (-?\\d+)");

    /**
     * Valid when the file has a video stream and a duration.
     */
    public boolean isValid() {
        return videoCodec != null && duration > 0;
    }

    public static MediaFile fromProbe(String path, String probe) {
        MediaFile file = new MediaFile();
        file.path = path;
        String suffix = FileNames.suffixOf(path);
        // suffixOf keeps the dot, so substring(1) drops it; a name with no suffix leaves the
        // extension empty.
        file.extension = suffix.isEmpty() ? "" : suffix.substring(1);
        // Lowercased with Locale.US because the MIME map is keyed by lower-case extensions and
        // some locales change letters such as I; an unknown extension leaves mimeType null.
        file.mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.toLowerCase(Locale.US));
        file.title = tag(probe, "title");
        file.author = tag(probe, "artist");
        String date = tag(probe, "date");
        // The date tag wins, creation_time is the fallback, and with neither date stays null.
        file.date = date != null ? date : tag(probe, "creation_time");

        Matcher duration = DURATION.matcher(probe);
        if (duration.find()) {
            // Example: Duration: 00:02:05.50 gives 125500 ms.
            file.duration = millis(duration);
        }

        Matcher video = VIDEO.matcher(probe);
        if (video.find()) {
            file.videoCodec = video.group(1);
            String details = video.group(2);
            // Each detail stays null when absent; bitrate and frame rate keep their units, as in
            // "1500 kb/s", since group 0 is the whole match.
            file.resolution = find(SIZE, details, 1);
            file.videoBitrate = find(BITRATE, details, 0);
            file.frameRate = find(FPS, details, 0);
        }

        Matcher audio = AUDIO.matcher(probe);
        if (audio.find()) {
            file.audio = true;
            String details = audio.group(2);
            file.audioSampleRate = find(SAMPLE_RATE, details, 1);
            // Rate and channels come from the same SAMPLE_RATE match, groups 1 and 2.
            file.audioChannels = find(SAMPLE_RATE, details, 2);
            file.audioBitrate = find(BITRATE, details, 0);
        }

        // Both are searched over the whole text, so a line under any stream counts.
        String matrix = find(MATRIX, probe, 1);
        String rotate = find(ROTATE, probe, 1);
        if (matrix != null) {
            // The sign is flipped and the angle rounded, so -90.00 becomes "90"; with neither line
            // the rotation is "0".
            file.rotation = String.valueOf(-Math.round(Double.parseDouble(matrix)));
        } else {
            file.rotation = rotate != null ? rotate : "0";
        }
        return file;
    }

    /**
     * Milliseconds of a time that ffmpeg prints as H:MM:SS.cc, matched as four groups.
     */
    public static long millis(Matcher time) {
        // Example: 1:02:03.45 gives ((1 * 60 + 2) * 60 + 3) * 1000 + 45 * 10 = 3723450; the last
        // group is hundredths, hence times 10.
        return ((Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 60
                + Long.parseLong(time.group(3))) * 1000 + Long.parseLong(time.group(4)) * 10;
    }

    // A tag of the file itself: its lines stand four spaces in, those of the streams six.
    private static String tag(String probe, String name) {
        // The name goes into the regex unescaped, so it must hold no metacharacters, and a new
        // pattern is compiled on each call.
        return find(Pattern.compile("(?m)^ {4}" + name + " *: (.*)$"), probe, 1);
    }

    private static String find(Pattern pattern, String text, int group) {
        Matcher matcher = pattern.matcher(text);
        // The captured text is trimmed; no match gives null.
        return matcher.find() ? matcher.group(group).trim() : null;
    }
}
