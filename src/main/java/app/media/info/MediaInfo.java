package app.media.info;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvolix.audiovideoconfig.Resolutions;

import files.FileNames;
import sources.MediaSource;
import thumbnails.Thumbnails;

import java.io.File;
import java.util.Locale;

/**
 * Parcelable media details. Orientation is not parcelled, so it is null after unparcelling until
 * setResolution runs.
 */
public class MediaInfo implements Parcelable {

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
  private String width;
  private String height;
  private String date;
  private String location;
  private int rotation;
  private boolean hasAudio;
  private String thumbnailPath;
  private long duration;
  private long fileSize;
  private int bitrate;
  private String album;
  private String artist;
  private boolean hasVideo;
  private String format;
  private Orientation orientation;
  private String widthValue;
  private String locationValue;
  private String heightValue;

  public MediaInfo() {
  }

  /**
   * The read order must match writeToParcel field for field, or every later value shifts.
   */
  protected MediaInfo(Parcel in) {
    title = in.readString();
    author = in.readString();
    codec = in.readString();
    mimeType = in.readString();
    resolution = in.readString();
    width = in.readString();
    height = in.readString();
    date = in.readString();
    location = in.readString();
    rotation = in.readInt();
    hasAudio = in.readByte() != 0;
    thumbnailPath = in.readString();
    duration = in.readLong();
    fileSize = in.readLong();
    bitrate = in.readInt();
    album = in.readString();
    artist = in.readString();
    hasVideo = in.readByte() != 0;
    format = in.readString();
  }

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

  public void setThumbnailPath(String thumbnailPath) {
    this.thumbnailPath = thumbnailPath;
  }

  public String getThumbnailPath() {
    return thumbnailPath;
  }

  public long getDuration() {
    return duration;
  }

  /**
   * Like the other string setters, this stores "" for null or the literal text "null" in any case.
   */
  public void setHeight(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      height = "";
    } else height = value;
  }

  public void setWidthValue(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      widthValue = "";
    } else widthValue = value;
  }

  public String getWidthValue() {
    return widthValue;
  }

  public void setLocationValue(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      locationValue = "";
    } else locationValue = value;
  }

  public String getLocationValue() {
    return locationValue;
  }

  public void setHeightValue(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      heightValue = "";
    } else heightValue = value;
  }

  public String getHeightValue() {
    return heightValue;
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

  public String getFormat() {
    return format;
  }

  public void setHasAudio(boolean hasAudio) {
    this.hasAudio = hasAudio;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public void setWidth(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      width = "";
    } else width = value;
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

  public void setFormat(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      format = "";
    } else format = value;
  }

  /**
   * This also rewrites the stored resolution through parseOrientation, so getResolution can differ
   * from the value passed in.
   */
  public void setResolution(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      resolution = "";
    } else {
      resolution = value;
    }
    orientation = parseOrientation();
  }

  public void setLocation(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      location = "";
    } else location = value;
  }

  public void setMimeType(String value) {

    if ((value == null) || value.equalsIgnoreCase("null")) {
      mimeType = "";
    } else mimeType = value;
  }

  public String getResolution() {
    return resolution;
  }

  public String getLocation() {
    return location;
  }

  public String getWidth() {
    return width;
  }

  public long getFileSize() {
    return fileSize;
  }

  public String getHeight() {
    return height;
  }

  /**
   * The result is normalised to 0..359, so -90 is stored as 270. Non-numeric text, including null,
   * gives 0.
   */
  public void setRotation(String rotationText) {
    try {
      int value = Integer.parseInt(rotationText);
      rotation = value;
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

  public String getAlbum() {
    return album;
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
    resolution = resolution.toLowerCase().split(" ")[0];
    int x = -1;
    int y = -1;
    if (resolution != null) {
      String[] parts = resolution.split("x");
      if (parts.length == 2) {
        try {
          x = Integer.parseInt(parts[0]);
          y = Integer.parseInt(parts[1]);
          if ((x <= 0) || (y <= 0)) {
            return Orientation.LANDSCAPE;
          }
        } catch(NumberFormatException e) {
          return Orientation.LANDSCAPE;
        }
      }
    }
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
    rotation = (rotation >= 0)? rotation % 360 : rotation % 360 + 360;
    if ((rotation == 0) || (rotation == 180)) {
      return resolution;
    }
    Point out = Resolutions.parse(resolution);
    if (out == null) {
      return resolution;
    }
    return String.format(Locale.US, "%dx%d", out.y, out.x);
  }

  /**
   * Returns null for a null source.
   */
  public static MediaInfo fromSource(Context context, MediaSource source) {
    if (source == null) {
      return null;
    }
    MediaInfo info = new MediaInfo();
    info.setAlbum(source.path);
    info.setThumbnailPath(Thumbnails.pathFor(context, source.path));
    info.setDuration(source.duration);
    info.setHeight(source.height);
    info.setAuthor(source.author);
    info.setDuration(source.duration);
    info.setMimeType(source.mimeType);
    info.setWidth(source.width);
    info.setLocation(source.location);
    info.setFormat(source.format);
    info.setDate(source.date);
    info.setTitle(source.title);
    info.setWidthValue(source.widthValue);
    info.setLocationValue(source.locationValue);
    info.setHeightValue(source.heightValue);
    // When the suffix is longer than one character, its first character is dropped, so ".mp4"
    // becomes "mp4".
    String codec = FileNames.suffixOf(source.path);
    if (!TextUtils.isEmpty(codec) && (codec.length() > 1)) {
      codec = codec.substring(1);
    }
    info.setCodec(codec);
    // Rotation must be set first, because the next line reads the normalised value back through
    // getRotation.
    info.setRotation(source.rotation);
    info.setResolution(rotatedResolution(source.resolution, info.getRotation()));
    // File.length gives 0 when the path does not exist.
    info.setFileSize(new File(source.path).length());
    info.setHasAudio(source.hasAudio());
    return info;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(codec);
    dest.writeString(mimeType);
    dest.writeString(resolution);
    dest.writeString(width);
    dest.writeString(height);
    dest.writeString(date);
    dest.writeString(location);
    dest.writeInt(rotation);
    dest.writeByte((byte)(hasAudio? 1 : 0));
    dest.writeString(thumbnailPath);
    dest.writeLong(duration);
    dest.writeLong(fileSize);
    dest.writeInt(bitrate);
    dest.writeString(album);
    dest.writeString(artist);
    dest.writeByte((byte)(hasVideo? 1 : 0));
    dest.writeString(format);
  }
}
