/*
 * Hosts a single full-screen video player page. onCreate reads CTVideoPlayerPagerParams from the
 * "params" intent extra, turns them into a CTVideoPlayerModel and starts playback at once.
 * Lifecycle callbacks are forwarded to the player: it pauses on stop, resumes on restart and is
 * released on destroy. The back key goes to the player before the activity handles it.
 * Edge-to-edge window insets are handled separately when both the device and the target are at SDK
 * 35 or above.
 */
package ctrip.base.ui.videoplayer.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerEvent;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.util.CTVideoPlayerTargetSDKAdapterUtil;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

public class CTVideoPlayerActivity extends CtripBaseActivity {

    private CTVideoPlayer mCtVideoPlayer;
    private boolean isTransparentStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            // This flag is later passed to the builder so the full-screen player offsets itself by
            // the status bar.
            isTransparentStatusBar = true; // 默认：模式：沉浸式布局，头部：状态栏高度
        }
        // Window insets and bar styling are set up before the layout is inflated.
        adapterImmersiveBarImpl();
        isSlideSwitch = false;
        setContentView(R.layout.common_activity_video_player);
        CTVideoPlayerPagerParams pagerParams = (CTVideoPlayerPagerParams) getIntent().getSerializableExtra("params");
        // Without params the page finishes at once and mCtVideoPlayer stays null, which is why
        // onDestroy checks it.
        if (pagerParams == null) {
            finish();
            return;
        }
        this.mCtVideoPlayer = (CTVideoPlayer) findViewById(R.id.commmo_video_player);
        CTVideoPlayerModel playerViewModel = buildCTVideoPlayerModel(pagerParams);
        mCtVideoPlayer.setPlayerParams(playerViewModel);
        // play is called after setPlayerParams so it runs with this page's model.
        mCtVideoPlayer.play();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onRestart, which Android calls only after onStop, so each background pause
        // is followed by at most one foreground resume.
        this.mCtVideoPlayer.switchToBackgroundPause(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.mCtVideoPlayer.switchToForeground(null);
    }

    @Override
    protected void onDestroy() {
        // 无参数时onCreate中直接finish，播放器未初始化
        if (this.mCtVideoPlayer != null) {
            this.mCtVideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the player consumes the back key the activity stays open; otherwise the key falls
            // through to the base activity's handling.
            if (mCtVideoPlayer.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 构建CTVideoPlayerModel
     */
    private CTVideoPlayerModel buildCTVideoPlayerModel(CTVideoPlayerPagerParams pagerParams) {
        // Starts from the builder made from the page params, then forces embedded full-screen mode
        // and rotation support whatever the params asked for.
        CTVideoPlayerModel.Builder builder = CTVideoPlayerPagerParams.buildBuilder(pagerParams);
        // 全屏播放
        builder.setIsFullScreenEmbed(true);
        // 支持重力转向全屏播放
        builder.setIsSupportRotateFullScreenEmbed(true);
        builder.setIsOffsetStatusBarInFullScreen(isTransparentStatusBar);
        builder.setCtVideoPlayerEvent(new CTVideoPlayerEvent() {
            @Override
            public void onEmbedWindowBackBtnClick() {
                super.onEmbedWindowBackBtnClick();
                // The player's own back button closes the page directly.
                CTVideoPlayerActivity.this.finish();
            }
        });
        return builder.build();
    }

    /**
     * Hook for subclasses: the insets listener paints the padded content root with this color, and
     * a null return leaves the background unchanged.
     */
    protected Integer getBarColor() {
        return Color.BLACK;
    }


    /**
     * target 35 上沉浸式处理
     */
    private void adapterImmersiveBarImpl() {
        // SDK 35 targets draw edge-to-edge, so the content root is padded by hand from the
        // reported insets.
        if (CTVideoPlayerTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove35()) {
            View view = findViewById(android.R.id.content);
            if (view == null) {
                return;
            }
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(
                        View v, WindowInsetsCompat windowInsets) {
                    Insets statusAndNavBarInsets =
                            windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets navigationInsets =
                            windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    // When statusBarTransparent is true the top padding is 0 and content draws
                    // under the status bar. The bottom is always padded by the navigation bar
                    // height, so a 48px bar gives 48px of bottom padding.
                    int top = statusBarTransparent() ? 0 : statusAndNavBarInsets.top;
                    v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), navigationInsets.bottom);
                    if (getBarColor() != null) {
                        v.setBackgroundColor(getBarColor());
                    }
                    // Insets are returned unconsumed so child views still receive them.
                    return windowInsets;
                }
            });
            if (getWindow() != null) {
                // Turns off the system scrim behind the navigation bar so the black background
                // shows through.
                getWindow().setNavigationBarContrastEnforced(false);
            }
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                // Turning off light appearance gives light-colored bar icons, readable on the
                // black bars.
                windowInsetsController.setAppearanceLightNavigationBars(false);
                windowInsetsController.setAppearanceLightStatusBars(false);
            }
        } else {
            // Below SDK 35 the older transparent status bar helper is used; any failure there is
            // ignored and the window keeps its default bars.
            if (statusBarTransparent() && CtripStatusBarUtil.isTransparentStatusBarSupported()) {
                try {
                    CtripStatusBarUtil.setTransparentForWindow(this);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Subclass hook. Returning false restores the top padding on SDK 35 and skips the transparent
     * helper on older versions.
     */
    protected boolean statusBarTransparent() {
        return true;
    }
}
