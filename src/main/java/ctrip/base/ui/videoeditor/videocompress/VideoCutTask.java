/*
 * Cuts the video at originVideoPath between startMs and endMs into dstPath. It tries
 * TXVideoCutTask first; if that ends without an existing output file, it retries on a background
 * thread by cropping the audio and video tracks with mp4parser. Both routes report through
 * doCallback to the listener given to setOnTaskEndListener, with the output path or null. That
 * listener must be set before start, because doCallback calls it without a null check. cancel sets
 * a volatile flag, read by the mp4parser loop and its cleanup, and forwards the cancel to the TX
 * task.
 */
package ctrip.base.ui.videoeditor.videocompress;

import android.text.TextUtils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class VideoCutTask {
    private final String originVideoPath;
    private final String dstPath;
    private final long startMs;
    private final long endMs;
    /**
     * Volatile because cancel writes it from the caller's thread while the fallback cut reads it
     * on a background thread.
     */
    private volatile boolean needStopTask;
    private OnTaskEndListener onTaskEndListener;

    private TXVideoCutTask txVideoCutTask;

    public VideoCutTask(String originVideoPath, String dstPath, long startMs, long endMs) {
        this.originVideoPath = originVideoPath;
        this.dstPath = dstPath;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public void start() {
        txVideoCutTask = new TXVideoCutTask(originVideoPath, dstPath, startMs, endMs);
        txVideoCutTask.setOnTXCutTaskEndListener(new TXVideoCutTask.OnTXCutTaskEndListener() {
            @Override
            public void onTaskEnd(String outputPath, Throwable throwable) {
                // The TX result counts as a failure whenever the path is empty or the file is
                // missing, even with a null throwable. The fallback then runs off the listener's
                // thread so the slower mp4parser cut does not block it.
                if (TextUtils.isEmpty(outputPath) || !(new File(outputPath)).exists()) {
                    VideoCutThread.logCutCall(false, throwable != null ? throwable.toString() : "", originVideoPath, needStopTask, startMs, endMs);
                    VideoCutThread.logTXCutError(throwable, originVideoPath, needStopTask, startMs, endMs);
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            doCutUseMp4Parser();
                        }
                    });
                } else {
                    doCallback(outputPath);
                    VideoCutThread.logCutCall(true, "", originVideoPath, needStopTask, startMs, endMs);
                }
            }
        });
        txVideoCutTask.start();
    }

    public void cancel() {
        needStopTask = true;
        if (txVideoCutTask != null){
            txVideoCutTask.cancel();
        }
    }

    private void doCutUseMp4Parser() {
        try {
            // The fallback writes to the same dstPath the TX task was given, so a partial file
            // left there is overwritten.
            String videoPath = genVideoUsingMp4Parser(originVideoPath, new File(dstPath), startMs, endMs);
            doCallback(videoPath);
        } catch (Throwable t) {
            VideoCutThread.logCutError(t, originVideoPath, needStopTask, startMs, endMs);
            doCallback(null);
        }
    }

    private void doCallback(String videoPath){
        onTaskEndListener.onTaskEnd(videoPath);
    }

    /**
     * Returns the absolute path of the written file, or null when parsing, building, writing or
     * cancellation stops it. A NullPointerException from MovieCreator returns null without
     * logging.
     */
    private String genVideoUsingMp4Parser(String originVideoPath, File dstFile,
                                          long startMs, long endMs) throws IOException {
        Movie movie = null;
        try {
            movie = MovieCreator.build(originVideoPath);
        } catch (NullPointerException ex) {
            ex.printStackTrace();

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            VideoCutThread.logCutError(e, originVideoPath, needStopTask, startMs, endMs);
            return null;
        }

        List<Track> tracks = movie.getTracks();
        // The movie is emptied so that only the cropped sound and video tracks go back in; tracks
        // with any other handler are dropped.
        movie.setTracks(new LinkedList<Track>());

        double startTime = (double) startMs / 1000;
        double endTime = (double) endMs / 1000;

        for (Track track : tracks) {
            if (track.getHandler().equalsIgnoreCase("soun") || track.getHandler().equalsIgnoreCase("vide")) {
                double currentTime = 0;
                long currentSample = 0;
                double lastStartTime = -1;
                long startSample = -1;
                long endSample = -1;

                // Each sample's start time is compared with the cut points, so startSample ends as
                // the last sample starting at or before startTime and endSample as the last
                // starting at or before endTime. Example: timescale 1000, every delta 500, start
                // 1.2 s, end 2.0 s: the samples start at 0, 0.5, 1.0, 1.5 and 2.0, so startSample
                // is 2 and endSample is 4. A zero-length sample repeats the previous time, fails
                // the > lastStartTime test and moves neither marker.
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    // The cancel flag is checked once per sample, so a long track can be abandoned
                    // mid-scan; tracks are closed before returning.
                    if (needStopTask) {
                        closeTracks(tracks);
                        return null;
                    }
                    long delta = track.getSampleDurations()[i];


                    if (currentTime > lastStartTime && currentTime <= startTime) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    if (currentTime > lastStartTime && currentTime <= endTime){
                        endSample = currentSample;
                    }

                    lastStartTime = currentTime;
                    // Converts the duration from timescale units to seconds, e.g. 512 at timescale
                    // 1024 adds 0.5.
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }

                movie.addTrack(new CroppedTrack(track, startSample, endSample));

            }
        }

        dstFile.getParentFile().mkdirs();
        if (!dstFile.exists()) {
            dstFile.createNewFile();
        }
        Container out = null;
        try {
            DefaultMp4Builder mp4Builder = new DefaultMp4Builder();
            out = mp4Builder.build(movie);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            VideoCutThread.logCutError(ex, originVideoPath, needStopTask, startMs, endMs);
            closeTracks(tracks);
            return null;
        }

        FileOutputStream fos = null;
        FileChannel fc = null;
        try {
            fos = new FileOutputStream(dstFile);
            fc = fos.getChannel();
            out.writeContainer(fc);
            return dstFile.getAbsolutePath();
        } catch (java.nio.channels.ClosedByInterruptException e){
            e.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            VideoCutThread.logCutError(ex, originVideoPath, needStopTask, startMs, endMs);
            return null;
        } finally {
            if (fc != null) {
                fc.close();
            }
            if (fos != null) {
                fos.close();
            }
            // On cancel the file is deleted even after a successful write, so the returned path
            // then points to a missing file, which the caller treats as failure.
            if (needStopTask) {
                VideoCompressUtil.deleteFile(dstFile);
            }
            closeTracks(tracks);
        }
    }

    private static void closeTracks(List<Track> tracks) {
        // Each close failure is only printed, so every track still gets a close attempt.
        for (Track track : tracks) {
            try {
                track.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnTaskEndListener(OnTaskEndListener onTaskEndListener) {
        this.onTaskEndListener = onTaskEndListener;
    }

    public interface OnTaskEndListener{
        void onTaskEnd(String outputVideoPath);
    }
}
