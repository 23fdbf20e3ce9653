package sources;

/**
 * What is known of a media file. The names are the ones that MediaInfo reads; what each holds:
 * path the file's path; height its suffix (mp4); width the video codec (h264); resolution the
 * frame size (1280x720) and rotation its rotation in degrees ("90"); widthValue the frame rate
 * (30 fps); locationValue the video bitrate (920 kb/s); heightValue the audio bitrate (128 kb/s);
 * format the audio sample rate (44100 Hz); location the audio channels (stereo); duration in
 * milliseconds; author, title and date from the file's tags, mimeType from its suffix.
 */
public class MediaSource {

    public String path;
    public long duration;
    public String height;
    public String author;
    public String mimeType;
    public String width;
    public String location;
    public String format;
    public String date;
    public String title;
    public String rotation;
    public String resolution;
    public String widthValue;
    public String locationValue;
    public String heightValue;
    protected boolean audio;

    public boolean hasAudio() {
        return audio;
    }
}
