package ctrip.foundation.videoupload;

/** Hears the progress (0..1) and end of a video generation. */
public interface CTVideoGenerateListener {
    void onGenerateProgress(float progress);

    void onGenerateComplete(CTGenerateResult result);
}
