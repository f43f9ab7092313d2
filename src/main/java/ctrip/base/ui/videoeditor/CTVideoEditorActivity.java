/*
 * Builds its whole layout in code: a black root holding a fragment container and, in the default
 * mode, a preview page stacked above it. The trim and cover fragments are created on first use by
 * tag and hidden rather than removed when switching, so their confirmed range and cover persist
 * until completeVideoAndCallBack reads them back by tag. The cutting flag allows one cut at a time
 * and is reset on the UI thread by every listener outcome. onDestroy cancels an unfinished cut and
 * drops the caller's callback by request id.
 */
package ctrip.base.ui.videoeditor;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.fragment.VideoCoverSelectFragment;
import ctrip.base.ui.videoeditor.fragment.VideoRangeCutFragment;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.base.ui.videoeditor.videocompress.VideoCutOperation;
import ctrip.base.ui.videoeditor.videocompress.VideoCutVideoListener;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * The video editor CTVideoEditStartManager.startVideoEdit opens. EditType EDIT shows only the
 * trim page, COVER only the cover page; otherwise a preview page plays the video and leads to
 * both, whose cancel/confirm return to it. Complete cuts the confirmed range (mp4parser) with
 * the confirmed cover and hands both files to the caller's callback.
 */
public class CTVideoEditorActivity extends CTMediaToolsBaseActivity {
    /**
     * The tags are how pages are found again; showFragment creates the trim page for TAG_CUT and
     * the cover page for any other tag.
     */
    private static final String TAG_CUT = "video_cut";
    private static final String TAG_COVER = "video_cover";

    private VideoEditConfig videoEditConfig;
    private String requestId;
    private VideoEditVideoInfo videoEditVideoInfo;
    private boolean currentMute;
    private FrameLayout fragmentContainer;
    private View previewPage;
    private VideoView previewVideoView;
    private VideoCutOperation videoCutOperation;
    /**
     * True from the start of a cut until the listener reports finish, cancel or error; it blocks a
     * second complete tap and tells onDestroy whether there is work to cancel.
     */
    private boolean cutting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra(CTVideoEditStartManager.REQUEST_ID_KEY);
        videoEditConfig = (VideoEditConfig) getIntent().getSerializableExtra(CTVideoEditStartManager.VIDEO_EDIT_CONFIG_KEY);
        // Without a config or a video path there is nothing to edit, so the activity closes before
        // any view is built; onDestroy still runs and removes the callback for requestId.
        if (videoEditConfig == null || videoEditConfig.getVideoPath() == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        fragmentContainer = new FrameLayout(this);
        // A generated id is needed because fragments are added by container id, and this container
        // is created in code with no layout id.
        fragmentContainer.setId(View.generateViewId());
        root.addView(fragmentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.EDIT) {
            showFragment(TAG_CUT);
        } else if (videoEditConfig.getEditType() == VideoEditConfig.EditType.COVER) {
            showFragment(TAG_COVER);
        } else {
            // The preview page is added after the container so it draws on top; showFragment hides
            // it rather than removing it.
            previewPage = createPreviewPage();
            root.addView(previewPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showVideoPreviewFragment();
        }
    }

    private View createPreviewPage() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.BLACK);
        VideoEditorTopMenuView topMenuView = new VideoEditorTopMenuView(this);
        topMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
                finish();
            }

            @Override
            public void onTopCompleteBtnClick() {
                completeVideoAndCallBack();
            }
        });
        page.addView(topMenuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        previewVideoView = new VideoView(this);
        FrameLayout videoFrame = new FrameLayout(this);
        videoFrame.addView(previewVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        page.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        previewVideoView.setVideoURI(Uri.parse(videoEditConfig.getVideoPath()));
        previewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview playing. Volume follows currentMute only when the
                // player is prepared, so a later setCurrentMute does not change the volume of a
                // video already playing.
                mp.setLooping(true);
                float volume = currentMute ? 0 : 1;
                mp.setVolume(volume, volume);
            }
        });

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.addView(createAction(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditVideoCutData()), TAG_CUT),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actions.addView(createAction(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditCoverData()), TAG_COVER),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }

    private TextView createAction(String text, final String tag) {
        TextView action = new TextView(this);
        action.setText(text);
        action.setTextColor(Color.WHITE);
        action.setGravity(Gravity.CENTER);
        // 16dp converted to pixels and truncated; at density 3.0 that is 48px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        action.setPadding(padding, padding, padding, padding);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(tag);
            }
        });
        return action;
    }

    /**
     * Shows the trim or cover page, creating it on first use and hiding the other pages.
     */
    private void showFragment(String tag) {
        // In EDIT or COVER mode there is no preview page, so only the fragments are switched.
        if (previewPage != null) {
            previewPage.setVisibility(View.GONE);
            previewVideoView.pause();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String other : new String[]{TAG_CUT, TAG_COVER}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(other);
            // Only the other page is hidden, so the requested page is never both hidden and shown
            // in one transaction.
            if (fragment != null && !other.equals(tag)) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            // Both pages get the same config through their arguments.
            fragment = TAG_CUT.equals(tag) ? new VideoRangeCutFragment() : new VideoCoverSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(CTVideoEditStartManager.VIDEO_EDIT_CONFIG_KEY, videoEditConfig);
            fragment.setArguments(bundle);
            transaction.add(fragmentContainer.getId(), fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // Allowing state loss lets a switch made after onSaveInstanceState go through instead of
        // throwing, but the switch is lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back to the preview page: the trim and cover pages are hidden, keeping what they confirmed.
     */
    public void showVideoPreviewFragment() {
        // Without a preview page, as in EDIT or COVER mode, returning from the only page closes
        // the activity.
        if (previewPage == null) {
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{TAG_CUT, TAG_COVER}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        previewPage.setVisibility(View.VISIBLE);
        // The same VideoView is reused, so playback continues from where showFragment paused it.
        previewVideoView.start();
    }

    /**
     * Cuts the confirmed range (the whole video when none was confirmed) with the confirmed
     * cover (the first frame of the range when none) and hands the files to the caller.
     */
    public void completeVideoAndCallBack() {
        // Ignores repeated taps while a cut is running.
        if (cutting) {
            return;
        }
        long start = 0;
        long end = 0;
        Fragment cut = getSupportFragmentManager().findFragmentByTag(TAG_CUT);
        if (cut instanceof VideoRangeCutFragment) {
            // A trim page that was never opened, or null positions, leaves both start and end at
            // 0; otherwise index 0 is the start and index 1 the end, widened to long.
            int[] positions = ((VideoRangeCutFragment) cut).getLastConfimPositions();
            if (positions != null) {
                start = positions[0];
                end = positions[1];
            }
        }
        // Cover stays null when the cover page was never opened, and that null is passed to the
        // cut operation.
        Object cover = null;
        Fragment coverFragment = getSupportFragmentManager().findFragmentByTag(TAG_COVER);
        if (coverFragment instanceof VideoCoverSelectFragment) {
            cover = ((VideoCoverSelectFragment) coverFragment).getLastConfimImage();
        }
        // Set before the cut starts, so any tap that arrives during startCutVideo is already
        // refused.
        cutting = true;
        videoCutOperation = new VideoCutOperation();
        videoCutOperation.startCutVideo(videoEditConfig.getVideoPath(), cover, start, end, new VideoCutVideoListener() {
            @Override
            public void onStartCut() {
            }

            @Override
            public void onFinishCut(final String videoPath, final String coverPath) {
                // The listener may be called off the UI thread, so state and UI changes are posted
                // back to it.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cutting = false;
                        // The callback is looked up by requestId only when the cut finishes; if
                        // none is registered, the result is dropped, and the editor closes either
                        // way.
                        VideoEditCallBack callBack = CTVideoEditStartManager.getVideoEditCallBackById(requestId);
                        if (callBack != null) {
                            VideoRecordOrEditInfo info = new VideoRecordOrEditInfo();
                            info.setVideoPath(videoPath);
                            info.setVideoCoverPath(coverPath);
                            callBack.onVideoEditComplete(info);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onCancel() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only clears the flag so complete can be tapped again; the editor stays
                        // open.
                        cutting = false;
                    }
                });
            }

            @Override
            public void onErro() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error also clears the flag and leaves the editor open, so the user
                        // can try again after the toast.
                        cutting = false;
                        CTMediaToolsExternalApiProvider.showToast("视频处理失败");
                    }
                });
            }
        });
    }

    /**
     * First frame and length of the video, read once.
     */
    public VideoEditVideoInfo initVideoEditVideoInfo() {
        // Cached after the first read; a null result is not cached, so a failed read is retried on
        // the next call.
        if (videoEditVideoInfo == null) {
            videoEditVideoInfo = VideoEditUtil.getVideoEditVideoInfo(videoEditConfig.getVideoPath());
        }
        return videoEditVideoInfo;
    }

    public Map<String, Object> getLogBaseMap() {
        // Returns a new map on each call; without a config it is empty.
        Map<String, Object> result = new HashMap<>();
        if (videoEditConfig != null) {
            result.put("biztype", videoEditConfig.getBiztype());
            result.put("source", videoEditConfig.getSource());
            result.put("ext", videoEditConfig.getExt());
        }
        return result;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        // Page tracking reuses the same base fields as logging.
        return getLogBaseMap();
    }

    /**
     * fromUser is not read; only the stored flag changes, and the preview applies it the next time
     * its player is prepared.
     */
    public void setCurrentMute(boolean isMute, boolean fromUser) {
        currentMute = isMute;
    }

    public boolean getCurrentMute() {
        return currentMute;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cut still running when the activity is destroyed is cancelled; a finished, cancelled
        // or failed cut has already cleared cutting.
        if (videoCutOperation != null && cutting) {
            videoCutOperation.cancelCutVideo();
        }
        // Removes the caller's callback on every destroy, so a result can only be delivered while
        // this activity exists.
        CTVideoEditStartManager.removeVideoEditCallBackById(requestId);
    }
}
