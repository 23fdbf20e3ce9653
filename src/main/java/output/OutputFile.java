/*
 * Immutable record that SaveDialog hands to its listener: the entered title, artist, album and the
 * full output path built from them.
 */
package output;

public class OutputFile {

    public final String title;
    public final String artist;
    public final String album;
    public final String outputPath;

    public OutputFile(String title, String artist, String album, String outputPath) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.outputPath = outputPath;
    }
}
