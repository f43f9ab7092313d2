/*
 * Shows a cover-frame picker for one local video and reports the chosen frame to a callback that
 * CTVideoCoverSelectManager registered. onCreate reads the config and callback id from the Intent
 * and closes the page early when the asset path is empty or the file is missing. Otherwise
 * addFragment builds a TXVideoEditer and a one-item asset list and gives them to the fragment.
 * Results come back through doCallback, which looks up the caller's callback by id. onDestroy
 * releases the editor objects, and an event named after the page identity can close the page from
 * outside.
 */
package ctrip.base.ui.videoeditorv2.cover;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ugc.TXVideoEditer;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.acitons.cover.CTMultipleVideoEditorCoverSelectFragment;
import ctrip.base.ui.videoeditorv2.configs.CTMultipleVideoEditorCoverConfig;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerVideoMetaInfo;
import ctrip.base.ui.videoeditorv2.player.tx.TXVideoInfoProvider;
import ctrip.base.ui.videoeditorv2.util.FetchVideoInfoUtil;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;
import ctrip.base.ui.videoeditorv2.util.VideoEditorTXSDKLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * des:封面选择页
 */
public class CTVideoCoverSelectActivity extends CtripBaseActivity {

    /**
     * Creation time plus a random UUID. It is the key of the event registration and is copied into
     * every result, so the caller can tell this page instance apart from others.
     */
    private String mPageIdentity;
    /**
     * Key into CTVideoCoverSelectManager's static callback map. It is null if the Intent lacks it,
     * and then doCallback finds no callback and only decides whether to finish.
     */
    private String mCallbackId;
    private CTVideoCoverSelectConfig mConfig;
    private String mVideoPath;
    private TXVideoEditer mTXVideoEditer;
    private TXVideoInfoProvider mVideoInfoProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the page, the manager's open flow, which loads the TX library
        // and licence, has not run. The same steps are repeated here before addFragment creates a
        // TXVideoEditer.
        if (savedInstanceState != null) {
            checkLoadTXSO();
        }

        // Must be set before registerPageEvent, which registers under this value.
        mPageIdentity = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
        registerPageEvent();
        setContentView(R.layout.common_multiple_video_editor_cover_select_activity);
        mConfig = (CTVideoCoverSelectConfig) getIntent().getSerializableExtra(CTVideoCoverSelectManager.COVER_SELECT_CONFIG_KEY);
        mCallbackId = getIntent().getStringExtra(CTVideoCoverSelectManager.COVER_SELECT_CALLBACK_ID_KEY);
        // An early finish still reaches onDestroy: the editor and provider are null there so their
        // release is skipped, but unregisterPageEvent and the callback removal still run.
        if (mConfig == null || TextUtils.isEmpty(mConfig.getAssetPath())) {
            finish();
            return;
        }
        mVideoPath = mConfig.getAssetPath();
        // A missing file closes the page without calling the caller's callback; the stored
        // callback is still removed in onDestroy.
        if (!new File(mVideoPath).exists()) {
            finish();
            return;
        }
        addFragment();
    }

    /**
     * Needs mConfig non-null and mVideoPath pointing at an existing file. The single asset item
     * takes its length and meta info from FetchVideoInfoUtil, and the same list goes to both
     * TXVideoInfoProvider and the fragment arguments.
     */
    private void addFragment() {
        //TXEditer 初始化并加载到Provider中
        mTXVideoEditer = new TXVideoEditer(this);
        // The hashCode tags this instance so the release log in onDestroy can be paired with this
        // creation log.
        MultipleVideoEditorLogUtil.logTXVideoEditorInstance(true, String.valueOf(mTXVideoEditer.hashCode()), "CoverSelect");
        mTXVideoEditer.setVideoPath(mVideoPath);
        CTMultipleVideoEditorAssetItem assetItem = new CTMultipleVideoEditorAssetItem();
        assetItem.setAssetPath(mVideoPath);
        EditorPlayerVideoMetaInfo videoMetaInfo = FetchVideoInfoUtil.getVideoMetaInfo(assetItem.getAssetPath());
        assetItem.innerAttribute().videoLength = videoMetaInfo.videoDuration;
        assetItem.innerAttribute().videoMetaInfo = videoMetaInfo;
        List<CTMultipleVideoEditorAssetItem> assetList = new ArrayList<>();
        assetList.add(assetItem);

        // Defaults to false when the config has no cover section.
        boolean isHideCorp = false;
        if (mConfig.getCover() != null) {
            isHideCorp = mConfig.getCover().isHideCorp();
        }
        mVideoInfoProvider = new TXVideoInfoProvider(mTXVideoEditer, assetList);
        Bundle fragmentArguments = CTMultipleVideoEditorCoverSelectFragment.getFragmentArguments(
                mConfig,
                assetList,
                isHideCorp);
        CTMultipleVideoEditorCoverSelectFragment mCoverSelectFragment = new CTMultipleVideoEditorCoverSelectFragment();
        mCoverSelectFragment.setArguments(fragmentArguments);
        // The fragment gets the provider through getTXVideoInfoProvider rather than from its
        // arguments; this page supplies an empty base log map.
        mCoverSelectFragment.setOnCoverSelectCallback(new CTMultipleVideoEditorCoverSelectFragment.OnCoverSelectCallback() {

            @Override
            public TXVideoInfoProvider getTXVideoInfoProvider() {
                return mVideoInfoProvider;
            }

            @Override
            public void onCoverSelectResultCallback(String path, long coverTime, boolean clickFinish) {
                doCallback(path, coverTime, clickFinish);
            }

            @Override
            public void onCoverSelectClose() {
                finish();
            }

            @Override
            public Map<String, Object> getBaseLogMap() {
                return new HashMap<>();
            }
        });
        // replace keeps a single fragment in the container, and commitAllowingStateLoss lets the
        // commit proceed even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.cover_select_content, mCoverSelectFragment, mCoverSelectFragment.getTagName()).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The provider was built on top of the editor, so it is released first and the editor
        // after it.
        if (mVideoInfoProvider != null) {
            mVideoInfoProvider.release();
        }
        if (mTXVideoEditer != null) {
            mTXVideoEditer.release();
            MultipleVideoEditorLogUtil.logTXVideoEditorInstance(false, String.valueOf(mTXVideoEditer.hashCode()), "CoverSelect");
        }
        unregisterPageEvent();
        // Kept across a recreation; dropped once the page is closed for good.
        if (isFinishing()) {
            CTVideoCoverSelectManager.removeCallbackByCallbackId(mCallbackId);
        }
    }

    /**
     * Example: path "/c.jpg", coverTime 1500 and clickFinish true give a result whose cover holds
     * time 1500 and that path, with modify true and this page's identity. The page then finishes
     * unless the config asks to keep it open. That finish also happens when no callback is found.
     */
    private void doCallback(String path, long coverTime, boolean clickFinish) {
        CTVideoCoverSelectCallback callback = CTVideoCoverSelectManager.getCallbackByCallbackId(mCallbackId);
        if (callback != null) {
            CTVideoCoverSelectResult result = new CTVideoCoverSelectResult();
            CTMultipleVideoEditorCoverConfig coverConfig = new CTMultipleVideoEditorCoverConfig();
            coverConfig.setCoverTime(coverTime);
            coverConfig.setCoverPath(path);
            result.setCover(coverConfig);
            result.setModify(clickFinish);
            result.setPageIdentity(mPageIdentity);
            callback.onCoverSelectResult(result);
        }
        if (mConfig != null) {
            if (!mConfig.isKeepNotClose()) {
                finish();
            }
        }
    }

    /**
     * The same two steps the manager runs before opening the page: load the TX native library,
     * then set the licence.
     */
    private void checkLoadTXSO() {
        VideoEditorTXSDKLoader.loadTXSO();
        VideoEditorTXSDKLoader.setTXSDKLicence();
    }

    private void registerPageEvent() {
        // finish this page when an event carrying its page identity arrives
        CtripEventCenter.getInstance().register(mPageIdentity, mPageIdentity, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String name, JSONObject jsonObject) {
                if (name != null && name.equals(mPageIdentity)) {
                    finish();
                }
            }
        });
    }

    /**
     * Must use the same name and tag pair that registerPageEvent passed to register.
     */
    private void unregisterPageEvent() {
        CtripEventCenter.getInstance().unregister(mPageIdentity, mPageIdentity);
    }
}
