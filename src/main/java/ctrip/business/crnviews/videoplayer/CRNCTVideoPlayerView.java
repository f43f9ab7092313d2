/*
 * Extends the base video player so it can follow the React host's lifecycle. Once
 * addLifecycleListener has run, host resume and pause are forwarded to the player's foreground and
 * background switches. The listener is created once and kept for the life of the view. It is
 * registered with the context on attach and unregistered on detach, so a detached view gets no
 * host callbacks.
 */
package ctrip.business.crnviews.videoplayer;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;

public class CRNCTVideoPlayerView extends CTVideoPlayer {
    private final ThemedReactContext mThemedReactContext;
    /**
     * Set the first time a listener is built and never reset, so at most one listener object
     * exists per view.
     */
    private boolean mHasAddLifecycleListener;
    private LifecycleEventListener mLifecycleEventListener;

    public CRNCTVideoPlayerView(ThemedReactContext context) {
        super(context);
        this.mThemedReactContext = context;
    }

    void addLifecycleListener() {
        // crnParamData can be set many times, so this guard keeps one listener per view. The
        // listener is removed on detach and added again on attach.
        if (mHasAddLifecycleListener) {
            return;
        }
        if (mThemedReactContext != null) {
            mHasAddLifecycleListener = true;
            mLifecycleEventListener = new LifecycleEventListener() {

                @Override
                public void onHostResume() {
                    switchToForeground(null);
                }

                @Override
                public void onHostPause() {
                    switchToBackgroundPause(null);
                }

                @Override
                public void onHostDestroy() {

                }

            };
            // Registers at once, because the prop can arrive after the view is attached, when
            // onAttachedToWindow has already run.
            mThemedReactContext.addLifecycleEventListener(mLifecycleEventListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Does nothing until addLifecycleListener has built the listener, so views that never opt
        // in stay unregistered.
        if (mThemedReactContext != null && mLifecycleEventListener != null) {
            mThemedReactContext.addLifecycleEventListener(mLifecycleEventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mThemedReactContext != null && mLifecycleEventListener != null) {
            mThemedReactContext.removeLifecycleEventListener(mLifecycleEventListener);
        }
    }
}
