/*
 * Turns a batch of URLs into MediaFile records by running ffmpeg on each one and parsing its
 * output. load starts one worker thread that, in order, resolves each URL to a local path with
 * toPath, probes it and parses the text, so results keep the URLs' order. Either every URL loads
 * and onLoaded gets the full array, or the first failure stops the batch and only onError runs.
 */
package loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ffmpeg.MediaFile;

/**
 * Probes media files with ffmpeg (the executable on the PATH) off the main thread, and calls
 * back on the main thread.
 */
public final class FileLoader {

    public interface Callback {

        /**
         * One entry per URL, in the URLs' order; empty when no URLs were given.
         */
        void onLoaded(MediaFile... medias);

        /**
         * The probe could not run at all.
         */
        void onError();
    }

    private FileLoader() {
    }

    /**
     * Takes file:// and content:// URLs and plain paths; a content:// file is copied to the cache
     * first, so that ffmpeg can read it.
     */
    public static void load(final Context context, final Callback callback, final String... urls) {
        // Bound to the main looper rather than the caller's, so load may be called from any
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaFile[] medias = new MediaFile[urls.length];
                try {
                    for (int i = 0; i < urls.length; i++) {
                        String path = toPath(context, urls[i]);
                        // ffmpeg's exit code is not checked, so a file it cannot read still yields
                        // a MediaFile; isValid tells such entries apart.
                        medias[i] = MediaFile.fromProbe(path, probe(path));
                    }
                } catch (IOException | InterruptedException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(medias);
                    }
                });
            }
        }).start();
    }

    private static String probe(String path) throws IOException, InterruptedException {
        // With only -i and no output, ffmpeg prints the input's description and exits with an
        // error; that text is all that is wanted, and -hide_banner leaves out the build banner.
        Process process = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", path)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reading to the end before waitFor keeps the process from stalling on a full pipe.
        copy(process.getInputStream(), output);
        process.waitFor();
        return output.toString("UTF-8");
    }

    private static String toPath(Context context, String url) throws IOException {
        Uri uri = Uri.parse(url);
        // A file URL gives its decoded path; any scheme other than content, or no scheme at all,
        // is passed through unchanged.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return url;
        }
        ContentResolver resolver = context.getContentResolver();
        // The fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName strips folders from the name; two sources with the same name share one cache
        // file, and the later copy overwrites the earlier.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + url);
        }
        // Both streams are closed even when copying fails.
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            copy(input, output);
        }
        return file.getPath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
