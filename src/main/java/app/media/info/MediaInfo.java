/*
 * Holds the metadata of one media file, filled from a MediaSource and passed between Android
 * components as a Parcelable. fromSource copies the source fields through setters that turn null
 * or the text "null" into an empty string. It folds rotation by 360 and sets the resolution with
 * width and height swapped for quarter turns, which also derives the orientation. The parcel
 * constructor and writeToParcel must handle the same fields in the same order. frameRate,
 * videoBitrate, audioBitrate and orientation are not written, so an unparcelled copy leaves them
 * null.
 */
package app.media.info;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvolix.audiovideoconfig.Resolutions;

import files.FileNames;
import sources.MediaSource;

import java.io.File;
import java.util.Locale;

public class MediaInfo implements Parcelable {

  /**
   * Derived from the resolution string by parseOrientation; SQUARE means equal width and height.
   */
  public enum Orientation {
    LANDSCAPE,
    PORTRAIT,
    SQUARE
  }

  private String title;
  private String author;
  private String codec;
  private String mimeType;
  private String resolution;
  private String videoCodec;
  private String extension;
  private String date;
  private String audioChannels;
  private int rotation;
  private boolean hasAudio;
  private String name;
  private long duration;
  private long fileSize;
  private int bitrate;
  private String path;
  private String artist;
  private boolean hasVideo;
  private String audioSampleRate;
  /**
   * Set only by setResolution, so it stays null until that is called and after unparcelling.
   */
  private Orientation orientation;
  private String frameRate;
  private String videoBitrate;
  private String audioBitrate;

  public MediaInfo() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; booleans travel as one byte,
   * where nonzero means true.
   */
  protected MediaInfo(Parcel in) {
    title = in.readString();
    author = in.readString();
    codec = in.readString();
    mimeType = in.readString();
    resolution = in.readString();
    videoCodec = in.readString();
    extension = in.readString();
    date = in.readString();
    audioChannels = in.readString();
    rotation = in.readInt();
    hasAudio = in.readByte() != 0;
    name = in.readString();
    duration = in.readLong();
    fileSize = in.readLong();
    bitrate = in.readInt();
    path = in.readString();
    artist = in.readString();
    hasVideo = in.readByte() != 0;
    audioSampleRate = in.readString();
  }

  /**
   * Parcelable requires this; it recreates instances through the protected parcel constructor.
   */
  public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
    @Override
    public MediaInfo createFromParcel(Parcel in) {
      return new MediaInfo(in);
    }

    @Override
    public MediaInfo[] newArray(int size) {
      return new MediaInfo[size];
    }
  };

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public long getDuration() {
    return duration;
  }

  /**
   * Null, or "null" in any letter case, becomes an empty string; the other string setters below
   * follow the same rule.
   */
  public void setExtension(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      extension = "";
    } else extension = value;
  }

  public void setFrameRate(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      frameRate = "";
    } else frameRate = value;
  }

  public String getFrameRate() {
    return frameRate;
  }

  public void setVideoBitrate(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      videoBitrate = "";
    } else videoBitrate = value;
  }

  public String getVideoBitrate() {
    return videoBitrate;
  }

  public void setAudioBitrate(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      audioBitrate = "";
    } else audioBitrate = value;
  }

  public String getAudioBitrate() {
    return audioBitrate;
  }

  public String getDate() {
    return date;
  }

  public String getTitle() {
    return title;
  }

  public void setAuthor(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      author = "";
    } else author = value;
  }

  public String getAudioSampleRate() {
    return audioSampleRate;
  }

  public void setHasAudio(boolean hasAudio) {
    this.hasAudio = hasAudio;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setVideoCodec(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      videoCodec = "";
    } else videoCodec = value;
  }

  public void setTitle(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      title = "";
    } else title = value;
  }

  public void setDate(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      date = "";
    } else date = value;
  }

  public void setAudioSampleRate(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      audioSampleRate = "";
    } else audioSampleRate = value;
  }

  public void setResolution(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      resolution = "";
    } else {
      resolution = value;
    }
    // parseOrientation also rewrites resolution to lower case and cuts it at the first space, so
    // the stored value can differ from the argument.
    orientation = parseOrientation();
  }

  public void setAudioChannels(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      audioChannels = "";
    } else audioChannels = value;
  }

  public void setMimeType(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      mimeType = "";
    } else mimeType = value;
  }

  public String getResolution() {
    return resolution;
  }

  public String getAudioChannels() {
    return audioChannels;
  }

  public String getVideoCodec() {
    return videoCodec;
  }

  public long getFileSize() {
    return fileSize;
  }

  public String getExtension() {
    return extension;
  }

  /**
   * Folds the parsed degrees by 360: 450 gives 90, and -90 gives -90 % 360 + 360 = 270. Null or
   * non-numeric text makes Integer.parseInt throw, which gives 0.
   */
  public void setRotation(String rotationText) {
    try {
      rotation = Integer.parseInt(rotationText);
      rotation = (rotation >= 0)? rotation % 360 : rotation % 360 + 360;
    } catch(NumberFormatException e) {
      rotation = 0;
    }
  }

  public int getRotation() {
    return rotation;
  }

  public String getCodec() {
    return codec;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public String getPath() {
    return path;
  }

  public void setCodec(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      codec = "";
    } else codec = value;
  }

  public Orientation getOrientation() {
    return orientation;
  }

  public boolean hasAudioTrack() {
    return hasAudio;
  }

  // Expects a "WIDTHxHEIGHT" resolution; anything after the first space is dropped.
  private Orientation parseOrientation() {
    if (resolution == null) {
      resolution = "";
    }
    // Example: "1920X1080 (HD)" becomes "1920x1080", and the field itself is overwritten with it.
    resolution = resolution.toLowerCase().split(" ")[0];
    int x = -1;
    int y = -1;
    if (resolution != null) {
      String[] parts = resolution.split("x");
      // Text that does not split into exactly two parts, such as an empty string, leaves x and y
      // at -1; they are then equal, so the result is SQUARE.
      if (parts.length == 2) {
        try {
          x = Integer.parseInt(parts[0]);
          y = Integer.parseInt(parts[1]);
          // Zero or negative sizes, and numbers that fail to parse below, give LANDSCAPE.
          if ((x <= 0) || (y <= 0)) {
            return Orientation.LANDSCAPE;
          }
        } catch(NumberFormatException e) {
          return Orientation.LANDSCAPE;
        }
      }
    }
    // Example: 1080x1920 has x 1080 < y 1920, so the result is PORTRAIT.
    if (x < y) {
      return Orientation.PORTRAIT;
    } else if (x == y) {
      return Orientation.SQUARE;
    } else {
      return Orientation.LANDSCAPE;
    }
  }

  // Swaps width and height when the rotation is not a multiple of 180 degrees.
  protected static String rotatedResolution(String resolution, int rotation) {
    // Uses the same folding as setRotation, so 270 and -90 both lead to a swap, while 180 and -180
    // keep the text as is.
    rotation = (rotation >= 0)? rotation % 360 : rotation % 360 + 360;
    if ((rotation == 0) || (rotation == 180)) {
      return resolution;
    }
    Point out = Resolutions.parse(resolution);
    // Text that Resolutions cannot parse is returned unchanged.
    if (out == null) {
      return resolution;
    }
    // Writes the parsed point's y before its x, with US digits whatever the device locale.
    return String.format(Locale.US, "%dx%d", out.y, out.x);
  }

  /**
   * Returns null for a null source. Rotation must be set before the resolution, because
   * rotatedResolution reads getRotation.
   */
  public static MediaInfo fromSource(Context context, MediaSource source) {
    if (source == null) {
      return null;
    }
    MediaInfo info = new MediaInfo();
    info.setPath(source.path);
    info.setName(FileNames.baseNameOf(source.path));
    info.setDuration(source.duration);
    info.setExtension(source.extension);
    info.setAuthor(source.author);
    info.setDuration(source.duration);
    info.setMimeType(source.mimeType);
    info.setVideoCodec(source.videoCodec);
    info.setAudioChannels(source.audioChannels);
    info.setAudioSampleRate(source.audioSampleRate);
    info.setDate(source.date);
    info.setTitle(source.title);
    info.setFrameRate(source.frameRate);
    info.setVideoBitrate(source.videoBitrate);
    info.setAudioBitrate(source.audioBitrate);
    String codec = FileNames.suffixOf(source.path);
    // The first character of the suffix is dropped only when the suffix is longer than one
    // character; an empty or one-character suffix passes through unchanged.
    if (!TextUtils.isEmpty(codec) && (codec.length() > 1)) {
      codec = codec.substring(1);
    }
    info.setCodec(codec);
    info.setRotation(source.rotation);
    info.setResolution(rotatedResolution(source.resolution, info.getRotation()));
    // File.length returns 0 when the file does not exist or cannot be read, so fileSize is then 0.
    info.setFileSize(new File(source.path).length());
    info.setHasAudio(source.hasAudio());
    return info;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  /**
   * The field order here must match the parcel constructor exactly; a new field has to go in at
   * the same position in both.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(codec);
    dest.writeString(mimeType);
    dest.writeString(resolution);
    dest.writeString(videoCodec);
    dest.writeString(extension);
    dest.writeString(date);
    dest.writeString(audioChannels);
    dest.writeInt(rotation);
    dest.writeByte((byte)(hasAudio? 1 : 0));
    dest.writeString(name);
    dest.writeLong(duration);
    dest.writeLong(fileSize);
    dest.writeInt(bitrate);
    dest.writeString(path);
    dest.writeString(artist);
    dest.writeByte((byte)(hasVideo? 1 : 0));
    dest.writeString(audioSampleRate);
  }
}
