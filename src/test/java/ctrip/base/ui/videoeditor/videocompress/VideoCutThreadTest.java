/*
 * Builds a real MP4 that holds only an AAC track and runs VideoCutThread on it with a 1,000 to
 * 2,000 ms range. It waits on a latch that the listener releases, then reopens the output with
 * mp4parser and counts the samples in its first track. That count should match one second of
 * frames.
 */
package ctrip.base.ui.videoeditor.videocompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ctrip.foundation.FoundationContextHolder;

/** Trim job: a 3-second clip cut from 1 s to 2 s comes back as a new file about one second long, with the chosen cover. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutThreadTest {
    /**
     * 44100 / 1024 in integer division is 43 frames, one second of 1024-sample frames at 44.1 kHz.
     */
    private static final int SAMPLES_PER_SECOND = 44100 / 1024;

    @Test
    public void cutKeepsOnlyTheChosenRange() throws Exception {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // 3 × 43 = 129 frames, about three seconds.
        File source = writeAudioOnlyMp4(new File(RuntimeEnvironment.getApplication().getCacheDir(), "three_seconds.mp4"), 3 * SAMPLES_PER_SECOND);
        // Slot 0 receives the video path and slot 1 the cover path; an array lets the anonymous
        // listener write them.
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);

        new VideoCutThread(source.getAbsolutePath(), "/cover.png", 1000, 2000, new VideoCutVideoListener() {
            @Override
            public void onStartCut() {
            }

            @Override
            public void onFinishCut(String videoPath, String coverPath) {
                result[0] = videoPath;
                result[1] = coverPath;
                done.countDown();
            }

            @Override
            public void onCancel() {
                // Cancel and error also release the latch, so the wait ends early; result[0] then
                // stays null and reading the movie below fails.
                done.countDown();
            }

            @Override
            public void onErro() {
                done.countDown();
            }
        }).start();

        // Allows up to 30 s for the cut thread to report.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The cover path is handed back exactly as it was passed in.
        assertEquals("/cover.png", result[1]);
        Track cut = MovieCreator.build(result[0]).getTracks().get(0);
        int samples = cut.getSamples().size();
        // A cut of 2,000 − 1,000 = 1,000 ms should keep about 43 frames; a difference of up to 2
        // allows for where the cut falls on frame boundaries.
        assertTrue("samples: " + samples, Math.abs(samples - SAMPLES_PER_SECOND) <= 2);
    }

    /** An MP4 with one AAC track of the given number of 1024-sample frames (44.1 kHz stereo ADTS). */
    private static File writeAudioOnlyMp4(File target, int frames) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        byte[] payload = new byte[16];
        // Each frame is a 7-byte header plus 16 payload bytes, 23 in all, and the shifts below
        // split that total across three of the header bytes.
        int length = 7 + payload.length;
        for (int i = 0; i < frames; i++) {
            adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | (length >> 11)),
                    (byte) ((length >> 3) & 0xFF), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
            adts.write(payload);
        }
        // The raw frames are written to frames.aac beside the target, because AACTrackImpl reads
        // them from a data source.
        File raw = new File(target.getParentFile(), "frames.aac");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(adts.toByteArray());
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(raw)));
        // DefaultMp4Builder wraps the single track in an MP4 container, which is written out
        // through the file's channel.
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(target)) {
            container.writeContainer(out.getChannel());
        }
        return target;
    }
}
