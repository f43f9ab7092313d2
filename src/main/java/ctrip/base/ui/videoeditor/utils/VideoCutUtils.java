/*
 * Builds the trim strip's frames off the main thread: a new Thread reads the duration with
 * MediaMetadataRetriever, grabs evenly spaced frames, scales each to one thumb, and hands the
 * list, the duration in ms and the thumb width to the callback.
 */
package ctrip.base.ui.videoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.ArrayList;

import ctrip.base.ui.videoeditor.interfaces.ShootVideoCallback;
import ctrip.foundation.util.DeviceUtil;

/**
 * Frames of the trim strip.
 */
public class VideoCutUtils {
    private static final int THUMB_COUNT_IN_WIDTH = 10;

    /**
     * On a background thread, takes one frame per thumb: ten thumbs fill the usable width for up
     * to maxDurationMs, a longer video gets proportionally more. The callback gets all frames at
     * once, the duration and the thumb width.
     */
    public static void backgroundShootVideoThumb(final Context context, final Uri videoUri,
                                                 final ShootVideoCallback<ArrayList<Bitmap>, Integer> callback,
                                                 final int usableWidth, final int maxDurationMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                int duration = 0;
                // Ten thumbs span the usable width, so 1000 px gives 100 px each; at least 1 for a
                // tiny width.
                int thumbWidth = Math.max(1, usableWidth / THUMB_COUNT_IN_WIDTH);
                try {
                    retriever.setDataSource(context, videoUri);
                    duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    int count = THUMB_COUNT_IN_WIDTH;
                    if (duration > maxDurationMs && maxDurationMs > 0) {
                        // A 45000 ms video with a 15000 ms limit gets ceil(10 * 3) = 30 frames, so
                        // ten thumbs on screen stand for the longest allowed cut.
                        count = (int) Math.ceil((double) THUMB_COUNT_IN_WIDTH * duration / maxDurationMs);
                    }
                    // getFrameAtTime takes microseconds: 45000 ms over 30 frames puts them 1500000
                    // us apart.
                    long interval = (long) duration * 1000 / count;
                    int thumbHeight = DeviceUtil.getPixelFromDip(50);
                    for (int i = 0; i < count; i++) {
                        // OPTION_CLOSEST_SYNC takes the nearest key frame, so neighbours may
                        // repeat; null frames are skipped, so the list can be shorter than count.
                        Bitmap frame = retriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            bitmaps.add(Bitmap.createScaledBitmap(frame, thumbWidth, thumbHeight, false));
                        }
                    }
                } catch (Exception e) {
                    // A bad source or unparsable duration ends the loop; frames taken so far and
                    // the duration, 0 if unread, still reach the callback.
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                if (callback != null) {
                    // Runs on the background thread, so the callback must post view work to the
                    // main thread.
                    callback.onSingleCallback(bitmaps, duration, thumbWidth);
                }
            }
        }).start();
    }
}
