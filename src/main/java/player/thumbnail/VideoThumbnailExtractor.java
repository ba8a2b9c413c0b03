/*
 * Grabs still frames from a local video with MediaMetadataRetriever, and init must run first. init
 * points the retriever at the path directly. When EncryptIndexReader finds an index, it uses an
 * EncryptedMediaDataSource instead, reading through a RandomAccessFile that stays open until
 * release. getFrame returns a full-size frame. getScaledFrame fits the frame inside a
 * width-by-height box on API 27 and above and falls back to a full frame otherwise.
 */
package player.thumbnail;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.library.encrypt.EncryptIndex;
import app.encrypt.index.EncryptIndexReader;
import app.encrypt.index.EncryptedMediaDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoThumbnailExtractor {
    public static final String TAG = "a";

    public MediaMetadataRetriever retriever;
    public ByteArrayOutputStream outputStream;
    public RandomAccessFile randomAccessFile;

    /**
     * Any failure inside, including the Android 6.0 check below, is rethrown wrapped in a new
     * IllegalArgumentException, so callers see one exception type.
     */
    public void init(String videoPath, Context context) throws IllegalArgumentException {
        if (TextUtils.isEmpty(videoPath)) {
            throw new IllegalArgumentException("video path is empty!");
        } else {
            try {
                this.retriever = new MediaMetadataRetriever();
                if (EncryptIndexReader.hasIndex(videoPath, context)) {
                    // setDataSource(MediaDataSource) exists only from API 23, so encrypted files
                    // cannot be read below it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        throw new IllegalArgumentException("don't support encrypt video under Android 6.0...");
                    }

                    Log.e(TAG, "encrypt video, use mediaSource...");
                    // Kept in a field because the data source reads from it after init returns;
                    // release closes it.
                    this.randomAccessFile = new RandomAccessFile(videoPath, "r");
                    EncryptIndex index = EncryptIndexReader.readIndex(this.randomAccessFile);
                    EncryptedMediaDataSource dataSource = new EncryptedMediaDataSource(index, this.randomAccessFile);
                    this.retriever.setDataSource(dataSource);
                } else {
                    this.retriever.setDataSource(videoPath);
                }

            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public Bitmap getFrame(long time) throws IllegalArgumentException {
        // Integer.MIN_VALUE for both sizes is the sentinel that makes extractFrame skip scaling.
        return this.getScaledFrame(Integer.MIN_VALUE, Integer.MIN_VALUE, time);
    }

    public Bitmap getScaledFrame(int width, int height, long time) throws IllegalArgumentException {
        if (this.retriever == null) {
            // retriever is null before init and after release, so this guards both cases.
            throw new NullPointerException("must call init() first");
        } else {
            try {
                return extractFrame(this.retriever, time, width, height);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * After this, getFrame and getScaledFrame throw NullPointerException until init runs again.
     */
    public void release() {
        if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.close();
                this.randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.retriever != null) {
            try {
                this.retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.retriever = null;
        }

        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static Bitmap extractFrame(MediaMetadataRetriever retriever, long time, int width, int height) {
        Bitmap bitmap = null;
        // Scaling needs getScaledFrameAtTime from API 27 plus real target sizes; a null from the
        // scaled path, including any failure there, falls back to a full-size frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && width != Integer.MIN_VALUE && height != Integer.MIN_VALUE) {
            bitmap = extractScaledFrame(retriever, time, width, height);
        }

        if (bitmap == null) {
            bitmap = extractFullFrame(retriever, time);
        }

        return bitmap;
    }

    public static Bitmap extractFullFrame(MediaMetadataRetriever retriever, long time) {
        // Times are in microseconds, as MediaMetadataRetriever expects.
        return retriever.getFrameAtTime(time);
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    public static Bitmap extractScaledFrame(MediaMetadataRetriever retriever, long time, int width, int height) {
        try {
            // Missing or unreadable metadata makes parseInt throw, which the catch below turns
            // into null and thus a full-frame fallback.
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // rotated video: swap width and height
            if (rotation == 90 || rotation == 270) {
                int temp = videoHeight;
                videoHeight = videoWidth;
                videoWidth = temp;
            }

            // Example: 1920x1080 rotated 90 becomes 1080x1920; for a 360x360 box the scale is
            // min(0.333, 0.1875) = 0.1875, giving 203x360 after rounding.
            float scale = calculateScale(videoWidth, videoHeight, width, height);
            int dstWidth = Math.round((float) videoWidth * scale);
            int dstHeight = Math.round((float) videoHeight * scale);
            // OPTION_CLOSEST_SYNC takes the sync frame nearest the requested time, which may not
            // be the exact instant asked for.
            return retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, dstWidth, dstHeight);
        } catch (Throwable e) {
            Log.e("VideoThumbnail", "Exception trying to decode frame on oreo+", e);
            return null;
        }
    }

    public static float calculateScale(int videoWidth, int videoHeight, int width, int height) {
        // The smaller ratio keeps the aspect ratio and lets both sides fit the box; it can exceed
        // 1 and enlarge small videos.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        return scale;
    }
}
