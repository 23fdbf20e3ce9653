/*
 * Holds one media file's details in public fields that other code reads and writes directly, with
 * no checks or conversion; an unset text stays null and an unset duration 0. The audio flag is
 * protected, so only this package or a subclass can set it, and hasAudio only reads it.
 */
package sources;

/**
 * What is known of a media file, as MediaInfo reads it. The texts are as ffmpeg prints them:
 * extension "mp4", videoCodec "h264", resolution "1280x720", rotation in degrees "90", frameRate
 * "30 fps", videoBitrate "920 kb/s", audioBitrate "128 kb/s", audioSampleRate "44100 Hz" and
 * audioChannels "stereo". The duration is in milliseconds; author, title and date come from the
 * file's tags, and mimeType from its suffix.
 */
public class MediaSource {

    public String path;
    public long duration;
    public String extension;
    public String author;
    public String mimeType;
    public String videoCodec;
    public String audioChannels;
    public String audioSampleRate;
    public String date;
    public String title;
    public String rotation;
    public String resolution;
    public String frameRate;
    public String videoBitrate;
    public String audioBitrate;
    protected boolean audio;

    public boolean hasAudio() {
        return audio;
    }
}
