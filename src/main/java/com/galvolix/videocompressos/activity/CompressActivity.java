/*
 * Lets the user compress one video: the file is loaded through FileLoader into a MediaInfo, which
 * fills the preview, toolbar title and resolution spinner. Whenever the quality seek bar, frame
 * spinner or trim range changes, updateEstimates recomputes the target bitrate and the estimated
 * output size. On convert, a save dialog yields an OutputFile, and buildFfmpegCommand combines it
 * with the spinner choices, the stored targetBitrate and the preview's trim range into an FFmpeg
 * command handed to MultiConvertActivity. Request codes are 101 for a picked file, 102 for the
 * conversion (which finishes this activity) and 103 for the trimmer.
 */
package com.galvolix.videocompressos.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.envideoview.EnVideoView;
import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videocompressos.R;
import com.galvolix.videoplayer.player.VideoPlayer;
import com.galvolix.videotrimmer.VidTrimmer;

import app.media.info.MediaInfo;

import output.OutputFile;
import output.SaveDialog;

import base.BaseActivity;

import logging.Logger;

import util.MediaFilters;
import util.SafeClickListener;
import util.ScreenUtils;
import util.Utils;

import ffmpeg.FfmpegCommand;
import ffmpeg.MediaFile;

import loader.FileLoader;

import format.FileSizes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CompressActivity extends BaseActivity {

    /**
     * Short-side heights in pixels offered as output sizes, in descending order; setupFrameOptions
     * lists only those strictly smaller than the source's short side.
     */
    private static final int[] resolutions = {1080, 720, 648, 576, 504, 480, 405, 360, 288,
                                              270, 180, 144};
    /**
     * Encoder preset names matched by index to the labels in R.array.arr_compressing_speed, so
     * both arrays need the same length and order.
     */
    private static final String[] speedPresets = {"veryfast", "fast", "medium", "slow", "veryslow"};
    @BindView(R.id.video_preview)
    EnVideoView mEnViewView;
    @BindView(R.id.frame_spinner)
    AppCompatSpinner mFrameSpinner;
    @BindView(R.id.quality_seek_bar)
    AppCompatSeekBar mSeekBar;
    @BindView(R.id.speed_spinner)
    AppCompatSpinner mCompressSpeedSpinner;
    @BindView(R.id.convert)
    LinearLayout mConvert;
    @BindView(R.id.play_icon)
    ImageView mPlayIcon;
    @BindView(R.id.progress_percent)
    TextView mProgressPercent;
    @BindView(R.id.min_progress_percent)
    TextView mMinProgressPercent;
    @BindView(R.id.max_progress_percent)
    TextView mMaxProgressPercent;
    @BindView(R.id.bitrate_txt)
    TextView mBitrateTxt;
    @BindView(R.id.est_file_size_txt)
    TextView mEstFileSizeTxt;
    /**
     * Package-visible so ErrorDialogTask can replace it; dismissed in onStop and onDestroy.
     */
    AlertDialog errorDialog;
    private MediaInfo mediaInfo;
    /**
     * Average total bitrate of the source in kbit/s, derived from file size and duration in
     * showVideoInfo; while it is 0, updateEstimates only refreshes the percentage.
     */
    private int sourceBitrate;
    /**
     * Position in milliseconds that onResume seeks the preview to; onPause and the trim result
     * raise it to 200 when the video allows.
     */
    private int startPosition;
    /**
     * Total output bitrate in kbit/s, before the audio share is removed, stored by updateEstimates
     * and read by buildFfmpegCommand, so estimates must have run before a conversion starts.
     */
    private int targetBitrate;

    /**
     * Translates the current UI state into FFmpeg arguments: input seek, H.264 video at the target
     * bitrate minus the audio share, AAC audio or none, an optional pad/scale filter, an optional
     * duration limit, the speed preset and the metadata from the save dialog.
     */
    private FfmpegCommand buildFfmpegCommand(OutputFile output) {
        Resources resources = getResources();
        String[] compressingSpeed = resources.getStringArray(R.array.arr_compressing_speed);
        String compressSpeed = (String) mCompressSpeedSpinner.getSelectedItem();
        // The selected label must be present in the string array; its index picks the matching
        // entry in speedPresets.
        int compressSpeedInd = Arrays.asList(compressingSpeed).indexOf(compressSpeed);

        String speedPreset = speedPresets[compressSpeedInd];

        // -y lets FFmpeg overwrite an existing output file, and the thread count follows the
        // number of available cores.
        FfmpegCommand.Builder builder = new FfmpegCommand.Builder().addFlag("-y").addOption("-threads",
                "" + Runtime.getRuntime().availableProcessors());

        // Placing -ss before -i seeks the input, so the trimmed start is skipped before decoding;
        // it is omitted when the trim starts at 0.
        if (mEnViewView.getStartPosition() > 0) {
            builder.addOption("-ss",
                    Utils.formatTime("HH:mm:ss.SS", mEnViewView.getStartPosition()));
        }
        // The video bitrate leaves room for audio: with targetBitrate 1000 and an audio ratio of
        // 0.1, it is 1000 - ceil(100) = 900, which becomes "900.0k" because the subtraction is
        // done in float; with ratio 0 the int stays as "1000k".
        builder
                .addOption("-i", mediaInfo.getPath())
                .addOption("-vcodec", "h264")
                .addOption("-b:v",
                        (getAudioRatio() != 0f ? targetBitrate - (float) Math.ceil(
                                getAudioRatio() * targetBitrate) : targetBitrate) + "k");

        // Audio is re-encoded as AAC, keeping the source's bitrate, sample rate and channel count;
        // a file without audio gets -an so no audio stream is written.
        if (mediaInfo.hasAudioTrack()) {
            builder.addOption("-acodec", "aac")
                    .addOption("-b:a", getAudioBitrate() + "k")
                    .addOption("-ar", getAudioSampleRate())
                    .addOption("-ac", getAudioChannels());
        } else {
            builder.addFlag("-an");
        }

        // Either point is null when its text is not a positive "WxH" prefix; spinner items look
        // like "1280x720" or "1280x720 (label)".
        Point srcSize = parseResolution(mediaInfo.getResolution());
        Point size = parseResolution((String) mFrameSpinner.getSelectedItem());

        // Odd dimensions are rounded up to the next even number, e.g. 855 becomes 427 * 2 + 2 =
        // 856, since H.264 encoding with subsampled chroma needs even sizes.
        if (size != null) {
            if (size.x % 2 != 0) {
                size.x = size.x / 2 * 2 + 2;
            }
            if (size.y % 2 != 0) {
                size.y = size.y / 2 * 2 + 2;
            }

            // No filter is added when the chosen size equals the source size, so the unchanged
            // "current" entry keeps the original frame.
            if (!size.equals(srcSize)) {
                final String padMacro = "pad=";
                String padding;
                float ratio = size.x / (float) size.y;
                float iRatio = size.y / (float) size.x;
                // pad the source to the target aspect ratio before scaling
                if (srcSize != null) {
                    int swpX;
                    int swpY;

                    // Grows the canvas along one axis so it matches the target aspect: for a
                    // 1920x800 source and a 1280x720 target, 2.4 > 1.777, so the width stays 1920
                    // and the height becomes (int) (1920 * 0.5625) = 1080.
                    if (srcSize.x / (double) srcSize.y > ratio) {
                        swpX = srcSize.x;
                        swpY = (int) (srcSize.x * iRatio);
                    } else {
                        swpY = srcSize.y;
                        swpX = (int) (srcSize.y * ratio);
                    }

                    // The canvas must never be smaller than the source, because pad can only
                    // enlarge the frame.
                    if (swpX < srcSize.x) {
                        swpX = srcSize.x;
                    }

                    if (swpY < srcSize.y) {
                        swpY = srcSize.y;
                    }

                    if (swpY % 2 != 0) {
                        swpY = swpY / 2 * 2 + 2;
                    }

                    if (swpX % 2 != 0) {
                        swpX = swpX / 2 * 2 + 2;
                    }

                    // The source is centred on the padded canvas, and the trailing comma chains
                    // the pad filter into the scale filter that follows.
                    padding = padMacro + swpX + ":" + swpY + ":(ow-iw)/2:(oh-ih)/2,";
                } else {
                    // Without a known source size, the same wider-or-taller decision is left to
                    // FFmpeg expressions that test the input aspect a when the filter runs.
                    padding =
                            padMacro + "'if(gt(a," + ratio + ")," + "iw," + "ih*" + ratio + ")':" +
                            "'if(gt(a," + ratio + ")," + "iw*" + iRatio + "," + "ih)':" +
                            "(ow-iw)/2:(oh-ih)/2" + ",";
                }
                // After scaling to the exact target size, the display aspect is set to the target
                // ratio and pixels are marked square.
                String scale = padding + "scale=" + size.x + ":" + size.y;
                String dar = ",setdar=dar=" + ratio;
                String sar = ",setsar=sar=1/1";
                builder.addOption("-filter:v", scale + dar + sar);
            }
        }

        // -t follows the input, so it limits the output length; the trim duration in milliseconds
        // becomes seconds, e.g. 15500 becomes "15.5".
        if (mEnViewView.getEndPosition() < mEnViewView.getTotalDuration()) {
            double trimDuration = mEnViewView.getTrimDuration();
            builder.addOption("-t", trimDuration / 1000.0 + "");
        }

        return builder.addOption("-preset", speedPreset)
                .addOption("-metadata", "title=" + output.title)
                .addOption("-metadata", "artist=" + output.artist)
                .addOption("-metadata", "album=" + output.album)
                .addOption("-strict", "experimental")
                .setOutputPath(output.outputPath)
                .build();
    }

    /**
     * Scales a bitrate by the pixel-count ratio raised to 0.75 and linearly by frame rate; e.g.
     * 2000 kbit/s from 1920x1080 to 1280x720 at the same rate gives (921600 / 2073600)^0.75 ≈
     * 0.544, so about 1089. It returns 0 for a non-positive bitrate and the rounded original when
     * a size is unparseable, a rate is unknown, or nothing changes.
     */
    private int estimateBitrate(float originBitrate, float originFps, float desiredFps, String
            originFrame, String desiredFrame) {
        if (originBitrate <= 0) {
            return 0;
        }

        Point originSize = parseResolution(originFrame);
        Point desiredSize = parseResolution(desiredFrame);

        if (originSize == null || desiredSize == null) {
            return Math.round(originBitrate);
        }

        if (desiredFps <= 0 || originFps <= 0) {
            return Math.round(originBitrate);
        } else if (originSize.equals(desiredSize) && desiredFps == originFps) {
            return Math.round(originBitrate);
        }

        float o = originSize.x * (float) originSize.y;
        float n = desiredSize.x * (float) desiredSize.y;
        double ratio = Math.pow(n / o, 0.75D);

        return (int) Math.round(ratio * originBitrate / originFps * desiredFps);

    }

    /**
     * Shrinks the longer side to maxSize in place while keeping the aspect, truncating the other
     * side: 3840x2160 with 1920 becomes 1920x1080. Null or non-positive sizes are left alone.
     */
    private void limitPointSize(Point size, int maxSize) {
        if (size == null || size.x <= 0 || size.y <= 0) {
            return;
        }
        double ratio = size.x / (double) size.y;
        if (ratio >= 1 && size.x > maxSize) {
            size.x = maxSize;
            size.y = (int) (maxSize * (1.0D / ratio));
        } else if (ratio <= 1 && size.y > maxSize) {
            size.y = maxSize;
            size.x = (int) (maxSize * ratio);
        }
    }

    /**
     * Only opens the save dialog; the conversion itself starts from its onSave callback.
     */
    private void startConvert() {
        promptOutputName();
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private String formatPercent(int percent) {
        return String.format(Locale.US, "%d%%", percent);
    }

    /**
     * Takes the number before the first space, e.g. "128 kb/s" gives 128, and falls back to 128
     * when that text is not an integer.
     */
    private int getAudioBitrate() {
        String bitrateStr = mediaInfo.getAudioBitrate();
        try {
            return Integer.parseInt(bitrateStr.trim().split(" ")[0]);
        } catch (NumberFormatException nfe) {
            return 128;
        }
    }

    /**
     * Only "mono", in any case, maps to one channel; anything else, including a missing value or
     * no media, maps to two.
     */
    private String getAudioChannels() {
        if (mediaInfo == null) {
            return "2";
        }

        String channels = mediaInfo.getAudioChannels();

        if ("mono".equalsIgnoreCase(channels)) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Keeps the leading number, e.g. "48000 Hz" gives "48000"; missing or unparseable values fall
     * back to 44100.
     */
    private String getAudioSampleRate() {
        if (mediaInfo == null) {
            return "44100";
        }

        String sampleRate = mediaInfo.getAudioSampleRate();

        if (TextUtils.isEmpty(sampleRate)) {
            return "44100";
        }

        try {
            return String.valueOf(Integer.parseInt(sampleRate.split(" ")[0].trim()));
        } catch (NumberFormatException e) {
            return "44100";
        }
    }

    /**
     * Returns audio's share of the combined source bitrate, e.g. video 900 and audio 100 give 0.1;
     * it is 0 when either value is missing or unparseable or the audio bitrate is 0, and callers
     * then skip the audio deduction.
     */
    private float getAudioRatio() {
        if (mediaInfo == null) {
            return 0f;
        }

        String videoBitrate = mediaInfo.getVideoBitrate();
        String audioBitrate = mediaInfo.getAudioBitrate();

        if (TextUtils.isEmpty(videoBitrate)) {
            return 0f;
        }

        if (TextUtils.isEmpty(audioBitrate)) {
            return 0f;
        }

        try {
            int video = Integer.parseInt(videoBitrate.trim().split(" ")[0].trim());
            int audio = Integer.parseInt(audioBitrate.trim().split(" ")[0].trim());
            float total = video + audio;

            if (audio != 0) {
                return audio / total;
            }
        } catch (NumberFormatException e) {
            return 0f;
        }

        return 0f;
    }

    /**
     * Only the first loaded media is used; an invalid file or a load error shows a dialog that
     * finishes the activity when it is closed.
     */
    private void loadVideo(String fileUrl) {
        FileLoader.load(this, new FileLoader.Callback() {
            @Override
            public void onLoaded(MediaFile... medias) {
                MediaFile mediaFile = medias[0];
                if (!mediaFile.isValid()) {
                    showErrorDialog(getString(R.string.read_file_failed), true);
                    return;
                }

                mediaInfo = MediaInfo.fromSource(CompressActivity.this, mediaFile);
                showVideoInfo();
            }

            @Override
            public void onError() {
                showErrorDialog(getString(R.string.read_file_failed), true);
            }
        }, fileUrl);
    }

    /**
     * Fills the frame spinner with "current", an optional "device" size and the smaller standard
     * sizes, then preselects one. For a 1920x1080 source on a 1080-pixel-wide screen, the list is
     * "1920x1080 (current)", "1080x608 (device)", "1280x720", "1152x648" and so on, and index 1,
     * the device entry, is selected.
     */
    private void setupFrameOptions() {
        if (mediaInfo == null) {
            return;
        }

        boolean portrait = mediaInfo.getOrientation() == MediaInfo.Orientation.PORTRAIT;


        Point frame = parseResolution(mediaInfo.getResolution());

        // An unparseable resolution falls back to 854x480, or 480x854 in portrait, so the list can
        // still be built.
        if (frame == null) {
            frame = new Point();
            if (portrait) {
                frame.x = 480;
                frame.y = 854;
            } else {
                frame.x = 854;
                frame.y = 480;
            }
        }

        int height = frame.y;
        int width = frame.x;

        // Long side over short side, always at least 1.
        float ratio = Math.max(width, height) / (float) Math.min(width, height);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Short side of a frame whose long side equals the screen width: ceil(1080 / 1.777) = 608;
        // it is capped at the source's short side so the video is never upscaled.
        int hopeWidth = (int) Math.ceil(screenWidth * (1f / ratio));

        if (hopeWidth > (portrait ? width : height)) {
            hopeWidth = portrait ? width : height;
        }

        List<Integer> resolutionWidth = new ArrayList<>();
        for (int resolution : resolutions) {
            // Equal sizes are excluded because the "current" entry already covers the source size.
            if (resolution < (portrait ? width : height)) {
                resolutionWidth.add(resolution);
            }
        }

        List<String> resolutions = new ArrayList<>();

        for (int width1 : resolutionWidth) {
            int trueWidth;
            int fakeWidth;

            // In both orientations the string is written width first: portrait uses the listed
            // value as the width, and landscape uses it as the height.
            if (portrait) {
                fakeWidth = width1;
                trueWidth = (int) (fakeWidth * ratio);
            } else {
                fakeWidth = (int) (width1 * ratio);
                trueWidth = width1;
            }

            if (fakeWidth % 2 != 0) {
                fakeWidth = fakeWidth / 2 * 2 + 2;
            }

            if (trueWidth % 2 != 0) {
                trueWidth = trueWidth / 2 * 2 + 2;
            }

            resolutions.add(String.format(Locale.US,
                    "%dx%d", fakeWidth, trueWidth));
        }

        // The device entry is only added when it is smaller than the source's short side.
        if (hopeWidth != (portrait ? width : height)) {
            int fakeWidth = portrait ? hopeWidth : screenWidth;
            int trueWidth = portrait ? screenWidth : hopeWidth;
            resolutions.add(0, String.format(Locale.US,
                    "%dx%d (%s)", fakeWidth, trueWidth, getString(R.string.device)));
        }

        // Index 1 is the device entry, or the largest standard size when no device entry was
        // added, once "current" is inserted at 0.
        int selectedIndex = height > hopeWidth ? 1 : 0;

        // For h263 sources only the "current" entry is offered.
        if ("h263".equalsIgnoreCase(mediaInfo.getVideoCodec())) {
            selectedIndex = 0;
            resolutions.clear();
        }

        // The "current" entry is capped at 1920 on its long side, so a larger source differs from
        // it and gets scaled in buildFfmpegCommand.
        Point currentSize = new Point(width, height);
        limitPointSize(currentSize, 1920);
        resolutions.add(0, String.format(Locale.US,
                "%dx%d (%s)", currentSize.x, currentSize.y, getString(R.string.current)));

        ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, android.R.id.text1, resolutions);
        resolutionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mFrameSpinner.setAdapter(resolutionAdapter);

        // The list can hold only the "current" entry, so index 1 may not exist.
        if (selectedIndex < resolutionAdapter.getCount()) {
            mFrameSpinner.setSelection(selectedIndex);
        }
    }

    /**
     * A case-insensitive substring match on mpeg4, h264 or h.264; for any other codec the size
     * estimate shows "....".
     */
    private boolean isSupportedCodec(String codec) {
        if (codec == null) {
            return false;
        }

        return codec.toLowerCase().trim().contains("mpeg4") || codec.toLowerCase().trim().contains
                ("h264") || codec.toLowerCase().trim().contains("h.264");
    }

    private void showVideoInfo() {

        setToolbarTitle(mediaInfo.getName() + (TextUtils.isEmpty(mediaInfo.getExtension()) ?
                "" : "." + mediaInfo.getExtension()));

        mConvert.setEnabled(true);
        // Bytes times 8 over 1000 gives kbit, which is divided by the duration in seconds:
        // 10,000,000 bytes over 40,000 ms gives 80,000 / 40 = 2000 kbit/s.
        sourceBitrate = (int) (mediaInfo.getFileSize() * 8F / 1000F / (mediaInfo.getDuration() /
                1000F));

        // Starts at 90% quality; setupFrameOptions then changes the spinner selection, whose
        // listener recomputes the estimates for the new list.
        mSeekBar.setProgress(10);
        setupFrameOptions();

        mEnViewView.addOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview starts 200 ms in unless the whole video is 200 ms or shorter.
                startPosition = mEnViewView.getTotalDuration() <= 200 ? 0 : 200;
                mEnViewView.seekTo(startPosition);
            }
        });
        mEnViewView.setDurationRange((int) mediaInfo.getDuration(), 0, (int) mediaInfo
                .getDuration());
        mEnViewView.setVideoPath(mediaInfo.getPath());
    }

    /**
     * Parses the number before the first space, e.g. "29.97 fps" gives 29.97; empty or non-numeric
     * text gives 0.
     */
    private float parseFloatPrefix(String valueWithTitle) {
        if (TextUtils.isEmpty(valueWithTitle)) {
            return 0F;
        }

        String floatStr = valueWithTitle.toLowerCase().split(" ")[0].trim();

        try {
            return Float.parseFloat(floatStr);
        } catch (NumberFormatException nfe) {
            return 0F;
        }

    }

    /**
     * Reads the part before the first space as "WxH", case-insensitively: "1280x720 (Device)"
     * gives (1280, 720). Null input, a wrong number of parts, non-numeric parts or non-positive
     * values give null.
     */
    private Point parseResolution(String resVal) {
        if (resVal == null) {
            resVal = "";
        }
        resVal = resVal.toLowerCase();
        resVal = resVal.split(" ")[0];
        int width = -1, height = -1;
        if (resVal != null) {
            String[] parts = resVal.split("x");
            if (parts.length == 2) {
                try {
                    width = Integer.parseInt(parts[0]);
                    height = Integer.parseInt(parts[1]);

                    if (!(width > 0 && height > 0)) {
                        width = -1;
                        height = -1;
                    }

                } catch (NumberFormatException nfe) {
                    width = -1;
                    height = -1;
                }
            } else {
                width = -1;
                height = -1;
            }
        }

        return (width > 0 && height > 0) ? new Point(width, height) : null;
    }

    private void pickMedia() {
        // The picker is given this class so a picked file can come back to a new instance of it;
        // onCreate finishes the current one.
        startActivity(MediaPickActivity.createIntent(this, 0, 0,
                CompressActivity.class, null, MediaFilters.getPickFilter()));
    }

    /**
     * Refreshes the quality labels, targetBitrate and the bitrate and size texts from the seek
     * bar, frame spinner and trim range.
     */
    private void updateEstimates() {

        mMinProgressPercent.setText(formatPercent(20));
        mMaxProgressPercent.setText(formatPercent(100));

        int base = 80;
        // The seek bar runs 0..80 and is inverted into a 20..100 percentage: progress 0 is 100%
        // and progress 10 is 90%.
        int progress = (base - mSeekBar.getProgress()) + 20;

        mProgressPercent.setText(formatPercent(progress));

        if (sourceBitrate == 0) {
            return;
        }

        int targetBitrate = sourceBitrate;
        Point chosenFrame = parseResolution((String) mFrameSpinner.getSelectedItem());
        Point sourceFrame = parseResolution(mediaInfo.getResolution());

        // The frame-size scaling only applies when a different size is chosen; otherwise the
        // source bitrate is used as is.
        if (chosenFrame != null && !chosenFrame.equals(sourceFrame)) {
            float ori = parseFloatPrefix(mediaInfo.getFrameRate());
            float cur = parseFloatPrefix(mediaInfo.getFrameRate());

            targetBitrate = estimateBitrate(sourceBitrate, ori, cur,
                    mediaInfo.getResolution(), (String) mFrameSpinner.getSelectedItem());
        }

        // The percentage scales the bitrate, e.g. 90% of 2000 gives 1800, which is stored in the
        // field; the local copy then swaps the audio share for the source audio bitrate, e.g. 1800
        // - 180 + 128 = 1748.
        targetBitrate = (int) (progress / 100F * targetBitrate);
        this.targetBitrate = targetBitrate;

        targetBitrate = (getAudioRatio() != 0f ? targetBitrate - (int) Math.ceil(getAudioRatio() *
                targetBitrate) : targetBitrate) + getAudioBitrate();

        // kbit/s times the trim length in seconds gives kbit, truncated to long, and then * 1000 /
        // 8 converts it to bytes: 1748 for 60 s gives 13,110,000.
        long estFileSize = (long) ((long) (targetBitrate * (mEnViewView.getTrimDuration() /
                1000F)) * 1000F / 8F);

        Logger.log("Es. file size::", estFileSize + ", " + mediaInfo.getFileSize() + ", " +
                                       this.targetBitrate);

        // The bitrate label shows the stored total, not the audio-adjusted local value.
        mBitrateTxt.setText(getString(R.string.bitrate_txt, String.format(Locale.getDefault(),
                "%d kb/s", this.targetBitrate)));
        mEstFileSizeTxt.setText(getString(R.string.est_file_size, isSupportedCodec(mediaInfo
                .getVideoCodec()) ? FileSizes.formatSize(estFileSize) : "...."));
    }

    /**
     * Prepares the screen for a new file: without media the convert button stays disabled until
     * showVideoInfo enables it, and the speed spinner returns to index 2, which maps to "medium".
     */
    private void reset() {
        mediaInfo = null;
        mConvert.setEnabled(false);
        mPlayIcon.setVisibility(View.INVISIBLE);
        mBitrateTxt.setText(getString(R.string.bitrate_txt, "..."));
        mEstFileSizeTxt.setText(getString(R.string.est_file_size, "..."));
        mCompressSpeedSpinner.setSelection(2);
    }

    /**
     * Posts the dialog to the UI thread so it can be called from loader callbacks; done = true
     * finishes the activity when the dialog is confirmed or dismissed.
     */
    private void showErrorDialog(String title, boolean done) {
        runOnUiThread(new ErrorDialogTask(this, title, done));
    }

    /**
     * Builds the default output name: anything from the last "-<saved prefix>" onwards is dropped,
     * so recompressing a saved file does not stack suffixes. The base is then cut to 15
     * characters, replaced by "VID" if empty, and the suffix is appended again.
     */
    private void promptOutputName() {
        String SUFFIX = "-" + getString(R.string.saved_file_prefix);
        String defNameFinal = mediaInfo.getName();

        int ind = defNameFinal.lastIndexOf(SUFFIX);

        if (ind >= 0) {
            defNameFinal = defNameFinal.substring(0, ind);
        }

        if (defNameFinal.length() > 15) {
            defNameFinal = defNameFinal.substring(0, 15);
        }

        if (defNameFinal.isEmpty()) {
            defNameFinal = "VID";
        }

        defNameFinal += SUFFIX;

        String album = "VideoCompressor";
        String artist = "";
        String title = defNameFinal;
        String extension = "mp4";

        SaveDialog.show(getFragmentManager(), album, artist, title, extension, 0,
                new SaveDialog.OnSaveListener() {
                    @Override
                    public void onSave(OutputFile output) {
                        startConversion(output, album);
                    }
                });
    }

    /**
     * The command is built only after the save dialog returns, so it uses the current spinner and
     * trim state; any result for request 102 finishes this activity.
     */
    private void startConversion(OutputFile output, String album) {
        FfmpegCommand command = buildFfmpegCommand(output);
        String outputPath = output.outputPath;

        MultiConvertActivity.Builder convertDataBuilder = MultiConvertActivity.Builder.create();
        convertDataBuilder.setup(command, outputPath, mEnViewView.getTrimDuration(), album);

        Intent intent = MultiConvertActivity.createIntent(this,
                MainActivity.class, R.drawable.ic_video_compress_notification,
                MediaFilters.getPickFilter(), MediaFilters.getConvertFilter(), convertDataBuilder);
        startActivityForResult(intent, 102);
    }

    @Override
    public boolean onCreateMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.privacy_policy_menu, menu);

        return true;
    }

    /**
     * Any result for 101 or 102 also reaches the superclass, because the final else only excludes
     * 103.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                reset();
                loadVideo(data.getDataString());
            } else {
                finish();
            }
        } else if (requestCode == 102) {
            finish();
        }

        if (requestCode == 103) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            int start = data.getIntExtra(VidTrimmer.EXTRA_TRIM_START_POSITION, -1);
            int trimDuration = data.getIntExtra(VidTrimmer.EXTRA_TRIM_TIME, -1);

            // A missing start or a trim shorter than one second is ignored.
            if (start < 0 || trimDuration < 1000) {
                return;
            }

            // The trim range uses the raw start, while the resume position is raised to at least
            // 200 ms.
            startPosition = start >= 200 ? start : 200;
            mEnViewView.applyTrimRange(start, start + trimDuration);
            updateEstimates();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);

        //collect layout elements
        ButterKnife.bind(this);

        //setup selectable ques for values
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                updateEstimates();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A maximum of 80 steps gives the 20..100% range used by updateEstimates; progress 0 means
        // 100% quality.
        int totalProgress = 80;
        mSeekBar.setMax(totalProgress);
        mSeekBar.setProgress(totalProgress - 80);

        //start conversion handler for buttin
        mConvert.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startConvert();
            }
        });

        //frames changed, estimated size has also be
        mFrameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateEstimates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Disable sound for touching events
        findViewById(R.id.thumb_container).setSoundEffectsEnabled(false);

        // Preview source video
        findViewById(R.id.thumb_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaInfo != null) {
                    VideoPlayer.play(CompressActivity.this, mediaInfo.getPath(),
                            mediaInfo.getName(), false);
                }
            }
        });

        ArrayAdapter<String> compressingSpinnerAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_item, android.R.id.text1,
                        getResources().getStringArray(R.array.arr_compressing_speed));
        compressingSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mCompressSpeedSpinner.setAdapter(compressingSpinnerAdapter);

        //trim video.
        mEnViewView.setOnTrimClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnViewView.pause();
                // The trimmer gets the current range and returns its result under request 103,
                // which onActivityResult applies.
                Intent intent = VidTrimmer.newIntent(CompressActivity.this,
                        mediaInfo.getPath(),
                        mEnViewView.getTotalDuration(),
                        1000,
                        (int) mediaInfo.getDuration(),
                        mEnViewView.getStartPosition(),
                        mEnViewView.getEndPosition(),
                        getString(R.string.cut_save),
                        mediaInfo.getName());
                startActivityForResult(intent, 103);
            }
        });

        //intro methods to reset values
        reset();

        // Only a launch carrying picked data loads a video; otherwise the picker is opened and
        // this instance closes, since the picker reopens this class.
        if (this.getIntent().getBooleanExtra("ARG_RETURN_DATA", false)) {
            loadVideo(this.getIntent().getDataString());
        } else {
            pickMedia();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here and in onStop so it does not outlive the activity's window.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        mEnViewView.stopPlayback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.policy) {
            // Opens the privacy policy page for the menu item inflated in onCreateMenu.
            Utils.openUrl(this, "http://www.privacy.example/privacy-policy");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEnViewView.pause();
        // Remembers the playback position for onResume, but never earlier than 200 ms when the
        // video is longer than that.
        startPosition = mEnViewView.getCurrentPosition();
        if (startPosition < 200 && mEnViewView.getTotalDuration() > 200) {
            startPosition = 200;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEnViewView.seekTo(startPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }
}
