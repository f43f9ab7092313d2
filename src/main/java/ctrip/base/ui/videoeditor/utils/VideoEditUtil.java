/*
 * Static helpers for video editing: they pull frames from a video with MediaMetadataRetriever,
 * downscale or center-crop bitmaps, write a bitmap to a PNG file and copy a file through channels.
 * getFrameBitmapsWithWidth, getFrameBitmapByTimeMs and getVideoEditVideoInfo each create, use and
 * release their own retriever. getFirstFrameBitmap instead expects a retriever whose data source
 * the caller has already set. asynFetchVideoFirstFrameFilePath chains getFrameBitmapByTimeMs and
 * bitmap2File on a background thread and hands the resulting path, or null, to its callback on the
 * UI thread.
 */
package ctrip.base.ui.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class VideoEditUtil {

    /**
     * 获取合适的bitmap
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap compBitmap(Bitmap bitmap, int width, int height) {
        // A zero target size is rejected up front, because it would make the ratios below
        // meaningless.
        if (bitmap == null || width == 0 || height == 0) return null;
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        int inSampleSize = 1;
        // Only the longer side sets the factor, and a square bitmap takes the width branch. For
        // example, 4000x3000 with width 1000 gives 4, but 1500x1000 with width 1000 truncates 1.5
        // to 1, so no downsampling happens.
        if (oWidth >= oHeight && oWidth > width) {
            inSampleSize = (int) (((float) oWidth) / width);
        } else if (oHeight > oWidth && oHeight > height) {
            inSampleSize = (int) (((float) oHeight) / height);
        }
        // Clamps a zero or negative factor, such as one produced by a negative target size, back
        // to 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        // The bitmap is round-tripped through JPEG bytes because inSampleSize only takes effect
        // while decoding. JPEG also drops any alpha channel.
        ByteArrayOutputStream options = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, options);
        // The size is compared in whole kilobytes, so the encode is redone at quality 80 only when
        // the quality-100 output exceeds 1024 KB.
        if (options.toByteArray().length / 1024 > 1024) {
            options.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, options);
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = inSampleSize;
        ByteArrayInputStream isBm = new ByteArrayInputStream(options.toByteArray());
        // decodeStream produces a new bitmap; the input bitmap is left to the caller.
        bitmap = BitmapFactory.decodeStream(isBm, null, bitmapOptions);
        return bitmap;
    }

    /**
     * Each call receives the same list instance, which keeps growing between calls.
     */
    public interface BitmapCallback {
        public void callback(ArrayList<Bitmap> bitmapList);
    }

    /**
     * 获取视频多帧信息
     *
     * @param width
     * @param videoPath
     * @param thumbnailsNum
     * @param callback
     */
    public static void getFrameBitmapsWithWidth(int width, String videoPath, int thumbnailsNum, BitmapCallback callback) {
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long videoLength;
        double proportion;
        try {
            mmr.setDataSource(videoPath);
            // Duration is in milliseconds and the frame spacing is in microseconds. For example,
            // 10000 ms with 5 thumbnails gives 10000/4*1000 = 2,500,000. A missing duration makes
            // parseLong throw, which leads to the empty-list path.
            videoLength = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // 相邻两帧的间隔，单位微秒
            proportion = ((double) videoLength) / (thumbnailsNum - 1) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            // On setup failure the retriever is released and the callback gets a fresh empty list.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
            if (callback != null) {
                callback.callback(new ArrayList<>());
            }
            return;
        }
        // Runs synchronously on the caller's thread. With thumbnailsNum of 0 or less the loop
        // never runs and the callback is never called.
        for (int i = 0; i < thumbnailsNum; i++) {
            Bitmap frame = null;
            if (i == 0) {
                // 第一帧取keyframe
                frame = getFirstFrameBitmap(mmr);
            } else {
                long time = (long) (i * proportion);
                // The last thumbnail is pinned to the exact end of the video rather than
                // i*proportion, so double rounding cannot shift it.
                if (i == thumbnailsNum - 1) {
                    time = videoLength * 1000;
                }
                try {
                    // CLOSEST_SYNC snaps to the nearest sync frame, so neighbouring thumbnails can
                    // come out identical.
                    frame = mmr.getFrameAtTime(time,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null frame is skipped, so the list can end up shorter than thumbnailsNum.
            if (frame != null) {
                Bitmap resizeBitmap = null;
                try {
                    int destWidth = width;
                    // Landscape frames are widened so their height becomes the given width:
                    // 1920x1080 with width 100 becomes 177x99. A portrait 1080x1920 frame becomes
                    // 100x177.
                    if (frame.getWidth() > frame.getHeight()) {
                        destWidth = (int) (((float) frame.getWidth() / (float) frame.getHeight()) * destWidth);
                    }
                    resizeBitmap = Bitmap.createScaledBitmap(frame, destWidth, destWidth * frame.getHeight() / frame.getWidth(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If scaling threw, the unscaled frame is kept instead.
                if (resizeBitmap != null) {
                    bitmapList.add(resizeBitmap);
                } else {
                    bitmapList.add(frame);
                }
            }
            // Partial results go out after index 1 and index 3, and the full list after the last
            // index. With 2 or 4 thumbnails the last index coincides with one of these, so the
            // callback fires twice with the same list.
            if (callback != null) {
                if (i == 1) {
                    callback.callback(bitmapList);
                }
                if (i == 3) {
                    callback.callback(bitmapList);
                }
                if (i == thumbnailsNum - 1) {
                    callback.callback(bitmapList);
                }
            }
        }
        try {
            mmr.release();
        } catch (Exception e) {
        }
    }

    /**
     * A single Paint is shared by all resizeAndCropCenter calls, with filtering for smoother
     * scaling and with dithering.
     */
    private static Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * * 调整图片的宽和高，并截取出中间区域图 *
     * * @param src 原始的位图 *
     * * @param outWieldAndHeight 调整后的宽度和高度 *
     * * @return Bitmap 调整并截取完毕的据中图
     */
    public static Bitmap resizeAndCropCenter(Bitmap src, int outWieldAndHeight) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Returns the same instance, not a copy, when the bitmap already has the target size.
        if (w == outWieldAndHeight && h == outWieldAndHeight) {
            return src;
        }
        // 截取中间正方形区域
        int size = Math.min(w, h);
        // The scale makes the shorter side equal the output. For example, 200x100 to 50 gives
        // scale 0.5 and a drawn size of 100x50, and translating by -25 on x shows the center.
        float scale = outWieldAndHeight / (float) size;
        Bitmap bitmap = Bitmap.createBitmap(outWieldAndHeight, outWieldAndHeight, getConfig(src));
        int width = Math.round(scale * src.getWidth());
        int height = Math.round(scale * src.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.translate((outWieldAndHeight - width) / 2.0f, (outWieldAndHeight - height) / 2.0f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(src, 0, 0, paintBitmap);
        return bitmap;
    }

    /**
     * Falls back to ARGB_8888 when the bitmap reports no config, so createBitmap always receives
     * one.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * bitmap转file
     *
     * @param bitmap
     */
    public static String bitmap2File(final Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        File file = null;
        FileOutputStream out = null;
        try {
            // Creates the cover folder on demand before writing into it.
            File file_temp = new File(VideoEditConst.VIDEO_COVER_IMAGE_FOLDER);
            if (!file_temp.exists()) {
                file_temp.mkdirs();
            }
            // The file name is built from the current time in milliseconds.
            String filePath = VideoEditConst.VIDEO_COVER_IMAGE_FOLDER + "ctrip_"
                    + System.currentTimeMillis() + ".png";
            file = new File(filePath);
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing file makes any failure return null.
            file = null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The path is returned only if opening and writing the file did not throw.
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * 根据时间抽取视频帧
     *
     * @param videoUrl
     * @param timeMs
     * @return
     */
    public static Bitmap getFrameBitmapByTimeMs(String videoUrl, int timeMs) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoUrl);
            // Any time of 1 ms or less, including 0 and negatives, takes the default first-frame
            // path. Otherwise milliseconds are converted to microseconds.
            if (timeMs <= 1) {
                bitmap = getFirstFrameBitmap(media);
            } else {
                bitmap = media.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally; the extracted bitmap stays usable afterwards.
                if (media != null) media.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 抽取第一帧
     *
     * @param mmr
     * @return
     */
    public static Bitmap getFirstFrameBitmap(MediaMetadataRetriever mmr) {
        // getFrameAtTime with no argument picks a representative frame; exceptions become null.
        Bitmap bitmap = null;
        try {
            bitmap = mmr.getFrameAtTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Always returns a non-null info object. Fields stay at their defaults when a step fails, and
     * the first frame may be set even if parsing the duration fails.
     */
    public static VideoEditVideoInfo getVideoEditVideoInfo(String videoPath) {
        VideoEditVideoInfo videoInfo = new VideoEditVideoInfo();
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            videoInfo.firstFrameBitmap = getFirstFrameBitmap(mmr);
            videoInfo.videoLength = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mmr != null) mmr.release();
            } catch (Exception e) {
            }
        }
        return videoInfo;
    }


    /**
     * 异步获取视频第一帧图片文件路径
     *
     * @param videoPath
     * @param videoCallBack
     */
    public static void asynFetchVideoFirstFrameFilePath(final String videoPath, final OnFetchVideoFirstFrameFileCallback
            videoCallBack) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Time 0 selects the first-frame path. A null bitmap makes bitmap2File return
                // null, so the callback can receive null.
                final String videoCoverPath = bitmap2File(getFrameBitmapByTimeMs(videoPath, 0));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoCallBack != null) {
                            videoCallBack.onComplected(videoCoverPath);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取视频第一帧回调
     */
    public interface OnFetchVideoFirstFrameFileCallback {
        /**
         * Called on the UI thread with the PNG path, or null on failure.
         */
        public void onComplected(String filePath);
    }

    /**
     * 拷贝视频文件
     *
     * @param srcVideoPath
     * @param destVideoPath
     * @return
     * @throws Exception
     */
    public static boolean videoEditCopyFile(String srcVideoPath, String destVideoPath) throws Exception {
        File srcFile = new File(srcVideoPath);
        // Fails by throwing rather than returning false; true is returned only when every step
        // completed.
        if (!srcFile.exists()) {
            throw new Exception("src file not exists");
        }
        File destFile = new File(destVideoPath);
        if (destFile.exists()) {
            // The old file is deleted first because createNewFile returns false when the file
            // already exists.
            destFile.delete();
        }
        if (!destFile.createNewFile()) {
            throw new Exception("createNewFile dest fail");
        }
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(srcFile).getChannel();
            dstChannel = new FileOutputStream(destFile).getChannel();
            // Copies the whole source from offset 0 in a single channel transfer.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } finally {
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }
}
