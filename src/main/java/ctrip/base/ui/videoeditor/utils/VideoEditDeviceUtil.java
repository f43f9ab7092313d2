/*
 * Device checks before recording: the maker, whether the microphone really delivers audio, and
 * whether a folder can be written.
 */
package ctrip.base.ui.videoeditor.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;

/**
 * Device checks of the recorder.
 */
public class VideoEditDeviceUtil {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Tries a short microphone read: devices that deny recording silently return no data.
     */
    public static boolean isHasRecordPermission() {
        int sampleRate = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            // getMinBufferSize returns a negative error code for unsupported settings; taking at
            // least 1024 bytes keeps the buffer size valid either way.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1024));
            audioRecord.startRecording();
            // A refused microphone can leave the recorder stopped right after startRecording.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[Math.max(bufferSize, 1024)];
            // Only a read of more than 0 bytes counts as permission; 0 or a negative error code
            // counts as refused.
            return audioRecord.read(buffer, 0, buffer.length) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (audioRecord != null) {
                try {
                    // stop throws when recording never started, so it has its own try and release
                    // still runs.
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
                audioRecord.release();
            }
        }
    }

    /**
     * Whether the folder exists or can be made, and can be written.
     */
    public static boolean canSDWrite(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The mkdirs result is ignored; the isDirectory and canWrite check below decides.
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }
}
