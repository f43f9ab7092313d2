/*
 * Lets a WebView play HTML5 video full screen by swapping the page's view for the video view the
 * platform hands over. onShowCustomView records the container and callback, hides the non-video
 * view and shows the video parent. onHideCustomView reverses this, and onCompletion and
 * onBackPressed both route into it. The end of playback is detected either through MediaPlayer
 * listeners on a VideoView child or through a script injected into the page. isVideoFullscreen is
 * the shared state that guards the hide path, and the optional callback hears each switch.
 */
package ctrip.android.view.h5v2.view;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;
    /**
     * True only between a handled onShowCustomView and the next onHideCustomView. It makes
     * repeated hides harmless and lets onBackPressed decide whether to consume the key.
     */
    private boolean isVideoFullscreen;

    /**
     * Leaves both activity views null, yet the show and hide paths dereference them, so
     * full-screen use needs one of the view constructors.
     */
    public VideoEnabledWebChromeClient() {}

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Map<String, Object> traceParam;

        // Only FrameLayout views are handled. Any other view is ignored, leaving isVideoFullscreen
        // false and the callback unused.
        if (view instanceof FrameLayout) {
            traceParam = new HashMap<>();
            traceParam.put("type", "video");
            traceParam.put("source", "webview");
            traceParam.put("function", "onShowCustomView");
            UBTLogUtil.logDevTrace("o_media_play_start", traceParam);

            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;

            // INVISIBLE keeps the page laid out while hidden. The container is added with -1,
            // MATCH_PARENT, for both width and height.
            this.activityNonVideoView.setVisibility(View.INVISIBLE);
            this.activityVideoView.addView(this.videoViewContainer, new ViewGroup.LayoutParams(-1, -1));
            this.activityVideoView.setVisibility(View.VISIBLE);

            // A VideoView child reports preparation, completion and errors to this class, so
            // completion closes full screen on its own.
            if (focusedChild instanceof VideoView) {
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else if (this.webView != null && this.webView.getSettings().getJavaScriptEnabled() && (focusedChild instanceof SurfaceView)) {
                StringBuilder jsCode = new StringBuilder();
                jsCode.append("javascript:var _ytrp_html5_video_last;")
                        .append("var _ytrp_html5_video = document.getElementsByTagName('video')[0];")
                        .append("if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {")
                        .append("_ytrp_html5_video_last = _ytrp_html5_video;")
                        .append("function _ytrp_html5_video_ended() {")
                        .append("_VideoEnabledWebView.notifyVideoEnd();")
                        .append("}")
                        .append("_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);")
                        .append("}");
                this.webView.loadUrl(jsCode.toString());

                traceParam = new HashMap<>();
                traceParam.put("type", "video");
                traceParam.put("source", "webview");
                traceParam.put("function", "invokeJs");
                UBTLogUtil.logDevTrace("o_media_play_start", traceParam);
            }

            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    /**
     * Ignores the requested orientation and handles the view like the two-argument form.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        this.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (this.isVideoFullscreen) {
            Map<String, Object> traceParam = new HashMap<>();
            traceParam.put("type", "video");
            traceParam.put("source", "webview");
            traceParam.put("function", "onHideCustomView");
            UBTLogUtil.logDevTrace("o_media_play_start", traceParam);

            this.activityVideoView.setVisibility(View.GONE);
            this.activityVideoView.removeView(this.videoViewContainer);
            this.activityNonVideoView.setVisibility(View.VISIBLE);

            // The platform callback is told the view is hidden unless its class name contains
            // .chromium. State is reset in either case, so a later show starts clean.
            if (this.videoViewCallback != null && !this.videoViewCallback.getClass().getName().contains(".chromium.")) {
                this.videoViewCallback.onCustomViewHidden();
            }

            this.isVideoFullscreen = false;
            this.videoViewContainer = null;
            this.videoViewCallback = null;

            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    /**
     * The supplied loading view is shown here and hidden again in onPrepared, which only fires on
     * the VideoView path.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            return this.loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.onHideCustomView();
    }

    /**
     * Returning false reports the error as not handled by this listener.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Returns true, consuming the back press, only when it has just closed full-screen video.
     */
    public boolean onBackPressed() {
        if (this.isVideoFullscreen) {
            this.onHideCustomView();
            return true;
        }
        return false;
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean isFullscreen);
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public boolean isVideoFullscreen() {
        return this.isVideoFullscreen;
    }
}
