/*
 * Hosts a ViewPager2 with one media list page per configured group type, and passes selection
 * changes, item clicks, scroll direction and page switches on to an external listener. setParams
 * is the entry point and is accepted once. It stores config, empty state and listener, may adopt a
 * caller's selection manager, applies its limits, logs, then requests permissions before querying
 * albums and building the pages. A fragment given through setNeedPermissionsFragment must be set
 * before setParams, or the permission step is skipped. Pages reach the widget only through
 * mMessageChannel, and most public operations do nothing until the adapter has been built.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.listener.OnAlbumQueryResultListener;
import ctrip.base.ui.mediatools.selector.listener.OnLoadNexPageDataListener;
import ctrip.base.ui.mediatools.selector.listener.OnMediaSelectorEventListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorConfig;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorListItemClickModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorRefreshParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorScrollDirection;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorPermissionsUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTMediaListSelectorWidget extends FrameLayout implements SelectedMediaInfoListManager.OnMediasSelectedDataChangedListener, IMediaSelectorOperation {
    /**
     * Replaced in setParams when the params carry their own manager; the message channel and
     * getSelectedMediaManager always return whichever instance is current.
     */
    private SelectedMediaInfoListManager mSelectedMediaManager = new SelectedMediaInfoListManager();
    private final AlbumQueryManager mAlbumQueryManager = new AlbumQueryManager();
    private ViewPager2 mViewPager2;
    private MediaSelectorViewPager2Adapter mAdapter;
    private Fragment mFragment;
    /**
     * Set only by a non-null setParams call, so a null call does not use up the single setup and a
     * later real call still works.
     */
    private boolean hasSetParams;
    /**
     * Set by forbiddenScroll and read by the pages through the message channel's
     * isForbiddenScroll.
     */
    private boolean mForbiddenScroll = false;
    private OnMediaSelectorEventListener mExternalEventListener;
    private CTMediaListSelectorEmptyState mEmptyState;
    private CTMediaSelectorConfig mConfig;
    /**
     * Refilled on every permission request and reused by logResultPermissionDataInfo.
     */
    private String[] mOpenMediaPickerPermissions;

    /**
     * Type of the last selected page, null until a page is selected; loadAlbum targets this type,
     * and the listener hears only real changes.
     */
    private CTMediaSelectorGroupType mCurrentGroupType;

    /**
     * Handed to the adapter so pages can reach widget state; each method reads the field at call
     * time, so a manager or listener set later by setParams is seen too.
     */
    private final IMessageChannel mMessageChannel = new IMessageChannel() {

        @Override
        public SelectedMediaInfoListManager getSelectedMediaManager() {
            return mSelectedMediaManager;
        }

        @Override
        public CTMediaListSelectorEmptyState getEmptyState() {
            return mEmptyState;
        }

        @Override
        public void onMediaListItemClick(CTMediaSelectorListItemClickModel clickModel) {
            if (mExternalEventListener != null) {
                mExternalEventListener.onMediaListItemClick(clickModel);
            }
        }

        @Override
        public boolean cancelLoadDefaultData() {
            // Both config flags read as false while mConfig is null, that is, before setParams.
            return mConfig != null && mConfig.isCancelLoadDefaultData();

        }

        @Override
        public boolean isHideCheckBox() {
            return mConfig != null && mConfig.isHideCheckBox();
        }

        @Override
        public void onScrollDirectionChanged(boolean isScrollToEnd, boolean isScrollToUP) {
            if (mExternalEventListener != null) {
                mExternalEventListener.onScrollDirectionChanged(
                        new CTMediaSelectorScrollDirection(isScrollToEnd, isScrollToUP ? "up" : "down"));
            }
        }

        @Override
        public boolean isForbiddenScroll() {
            return mForbiddenScroll;
        }
    };

    public CTMediaListSelectorWidget(@NonNull Context context) {
        this(context, null);
    }

    public CTMediaListSelectorWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTMediaListSelectorWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With attachToRoot true, root is this widget itself and the layout's children are added
        // to it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_media_tools_selector_widget, this, true);
        mViewPager2 = root.findViewById(R.id.media_list_viewpager);
        // White is the default; setParams may switch to the dark color.
        setBGColor(Color.WHITE);
    }

    // 优化选择器底色 增加黑色配置
    private void setBGColor(int color) {
        setBackgroundColor(color);
    }

    public void setParams(@Nullable CTMediaSelectorParams params) {
        if (hasSetParams || params == null) {
            return;
        }
        hasSetParams = true;
        // mConfig is used below without a null check, so the params must carry a config.
        mConfig = params.getConfig();

        // A bgColorType of 1 selects the dark background; any other value keeps white.
        if (mConfig.getBgColorType() == 1) {
            // 优化选择器底色 增加黑色配置
            setBGColor(Color.parseColor("#2a2a2a"));
        }

        mEmptyState = params.getEmptyState();
        mExternalEventListener = params.getEventListener();
        // When supplied, the caller's manager replaces the default one, so the selection is held
        // in that instance.
        if (params.getSelectedMediaInfoListManager() != null) {
            mSelectedMediaManager = params.getSelectedMediaInfoListManager();
        }
        // Registered after any swap, so whichever manager is used reports changes to
        // onMediasSelectedDataChanged.
        mSelectedMediaManager.setOnMediasSelectedDataChangedListener(this);
        //设置选择数据管理类的选择个数及视频限制
        mSelectedMediaManager.setLimitConfigs(mConfig.getMaxSelectCount(), mConfig.getVideoLimitSize(),
                mConfig.getLessTimeLimit(), mConfig.getLongTimeLimit());
        CTMediaSelectorLogUtil.logCall(getBaseLogMap());
        // Must run after mConfig is set, because initPageView returns early while it is null.
        requestPermissionsIfNeedAndLoadPageView();
    }

    void requestPermissionsIfNeedAndLoadPageView() {
        mOpenMediaPickerPermissions = CTMediaToolsPermissionsUtil.getOpenMediaPickerPermissions();
        CTMediaSelectorLogUtil.logInitPermissionInfo(getBaseLogMap(), mOpenMediaPickerPermissions);
        // Without a fragment, albums and pages load at once; with one, both wait for the
        // permission result.
        if (mFragment != null) {
            //whether media location is requested depends on config
            CTMediaSelectorPermissionsUtil.requestMediaPickerPermissions(mFragment,
                    mConfig.isNeedMediaLocation(), new CTMediaSelectorPermissionsUtil.MediaSelectorPermissionsResultListener() {
                @Override
                public void onPermissionsResult(boolean granted) {
                    // On denial, albums are not queried, but the pages are still built.
                    if (granted) {
                        initAlbumData();
                    }
                    initPageView();
                }
            });
        } else {
            initAlbumData();
            initPageView();
        }
    }

    private void initPageView() {
        if (mConfig == null) {
            return;
        }
        // 获取配置项 初始化需要加载的页面
        List<CTMediaSelectorGroupType> groupTypeList = mConfig.getGroupTypeList();
        List<CTMediaSelectorGroupType> listAllMediaType = new ArrayList<>();
        // Example: a config with no group types gives one IMAGE page, while [IMAGE, VIDEO] gives
        // two pages in that order.
        if (groupTypeList == null || groupTypeList.isEmpty()) {
            listAllMediaType.add(CTMediaSelectorGroupType.IMAGE);
        } else {
            listAllMediaType.addAll(groupTypeList);
        }

        List<PageItemModel> pageItemModels = new ArrayList<>();
        for (CTMediaSelectorGroupType type : listAllMediaType) {
            pageItemModels.add(new PageItemModel(type));
        }
        // Applies a height that setSelectorContentHeight had to hold back because the pager was
        // not available then.
        if (mSelectorContentHeight >= 0) { //应用之前暂存的高度
            setSelectorContentHeight(mSelectorContentHeight);
        }
        // Keeps every page alive offscreen; the IMAGE fallback keeps the count at least 1, which
        // ViewPager2 requires.
        mViewPager2.setOffscreenPageLimit(pageItemModels.size());
        mAdapter = new MediaSelectorViewPager2Adapter(getContext(), pageItemModels, mMessageChannel);
        mViewPager2.setAdapter(mAdapter);
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Forwarded first to the adapter, then to the listener when the type changes.
                onPageSelectedEvent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Lets the pages react to drag and settle states.
                mAdapter.onPageScrollStateChanged(state); //滑动状态变更通知
            }
        });
    }

    private void onPageSelectedEvent(int position) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.onPageSelected(position);
        CTMediaSelectorGroupType type = mAdapter.getMediaTypeByIndex(position);
        // Example: swiping from the IMAGE page to the VIDEO page reports VIDEO once; selecting the
        // same type again sends nothing.
        if (type != null && mCurrentGroupType != type) {
            mCurrentGroupType = type;
            if (mExternalEventListener != null) {
                mExternalEventListener.onPageSelected(type);
            }
        }
    }

    private void initAlbumData() {
        // Shared by startup and reload; unlike queryAlbumList, it passes no listener.
        mAlbumQueryManager.queryAlbum(true, null);
    }

    @Override
    public void queryAlbumList(OnAlbumQueryResultListener listener) {
        // Album queries need setParams to have run first.
        if (mConfig == null) {
            return;
        }
        mAlbumQueryManager.queryAlbum(false, listener);
    }

    @Override
    public void reload() {
        // Works only after the pages exist: it queries the albums again, then reloads every page.
        if (mAdapter == null) {
            return;
        }
        initAlbumData();
        mAdapter.reloadAllFragmentView();
    }

    @Override
    public void loadAlbum(CTMediaSelectorAlbumInfo albumInfo) {
        if (mAdapter == null || albumInfo == null) {
            return;
        }
        // Loads into the page of the current group type, which is still null if no page has been
        // selected yet.
        mAdapter.loadAlbum(mCurrentGroupType, albumInfo.getId(), albumInfo);
    }

    @Override
    public void setCurrentItem(CTMediaSelectorGroupType type) {
        //选择器view有可能还没初始化
        if (mViewPager2 != null && mAdapter != null) {
            mViewPager2.setCurrentItem(mAdapter.getIndexByMediaType(type));
        }
    }


    @Override
    public void loadNexPage(CTMediaSelectorGroupType type, OnLoadNexPageDataListener listener) {
        if (mViewPager2 != null && mAdapter != null) {
            mAdapter.loadNexPage(type, listener);
        }
    }

    @Override
    public void setListContentMarginBottom(int marginBottom) {
        if (mViewPager2 != null && mAdapter != null) {
            mAdapter.setListContentMarginBottom(marginBottom);
        }
    }

    @Override
    public void onMediaSelectComplete() {
        CTMediaSelectorLogUtil.allSelectedCallBackLog(
                mSelectedMediaManager.getSelectedMediaInfoList(), getBaseLogMap());
    }

    @Override
    public void onMediasSelectedDataChanged(@NonNull List<CTMediaSelectorMediaInfo> selectedMediaInfoList) {
        if (mExternalEventListener != null) {
            mExternalEventListener.onMediasSelectedDataChanged(selectedMediaInfoList);
        }
        // The external listener is called on the caller's thread, while the adapter refresh is
        // routed through the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.refreshAllFragmentView(); //选中数据变更需要刷新列表页面
                }
            }
        });
    }

    /**
     * 上报事件中，部分字段本身就会携带过来，部分字段需要在当前进行补充
     */
    private Map<String, Object> getBaseLogMap() {
        // A new map is built on each call, so callers can add their own fields to it.
        Map<String, Object> map = new HashMap<>();
        map.put("imagePickerVersion", "v3");
        if (mConfig != null) {
            map.put("biztype", mConfig.getBuChanel());
            map.put("maxSelectCount", mConfig.getMaxSelectCount());
            if (mConfig.getGroupTypeList() != null) {
                // Example: [IMAGE, VIDEO] gives "all", [IMAGE] gives "picture", [VIDEO] gives
                // "video"; any other list, such as an empty one, puts a null mode.
                String mediaType = null;
                if (mConfig.getGroupTypeList().contains(CTMediaSelectorGroupType.IMAGE) &&
                        mConfig.getGroupTypeList().contains(CTMediaSelectorGroupType.VIDEO)) {
                    mediaType = "all";
                }
                if (mConfig.getGroupTypeList().size() == 1 &&
                        mConfig.getGroupTypeList().get(0) == CTMediaSelectorGroupType.IMAGE) {
                    mediaType = "picture";
                }
                if (mConfig.getGroupTypeList().size() == 1 &&
                        mConfig.getGroupTypeList().get(0) == CTMediaSelectorGroupType.VIDEO) {
                    mediaType = "video";
                }
                map.put("mode", mediaType);
            }
        }
        return map;
    }

    //列表高度由外部设置，view未就绪时暂存
    private int mSelectorContentHeight = -1;

    @Override
    public void setSelectorContentHeight(int height) {
        // Negative heights are ignored, which lets -1 mean that no height is pending.
        if (height < 0) {
            return;
        }
        if (mViewPager2 == null) {
            mSelectorContentHeight = height;
            return;
        }
        // The pager comes from the inflated layout, so its layout params are expected to exist
        // here.
        ViewGroup.LayoutParams params = mViewPager2.getLayoutParams();
        params.height = height;
        mViewPager2.setLayoutParams(params);
        // Clears the pending height once it has been applied.
        mSelectorContentHeight = -1;
    }

    @Override
    public void refreshCollections(CTMediaSelectorRefreshParams refreshParams) {
        if (mAdapter == null || refreshParams == null) {
            return;
        }
        mAdapter.refreshAllCollections(refreshParams.getMediaInfoList()); //收藏变更相关
    }

    public void logResultPermissionDataInfo() {
        Map<String, Object> map = getBaseLogMap();
        // Counts zero media while the pages have not been built.
        int currentMediaCount = mAdapter == null ? 0 : mAdapter.getCurrentMediaCount();
        CTMediaSelectorLogUtil.logResultPermissionDataInfo(map, currentMediaCount, mOpenMediaPickerPermissions);
    }

    @Override
    public void onDestroy() {
        //页面销毁时需要释放资源
        if (mAdapter != null) {
            // Before the pages exist there is nothing to release.
            mAdapter.onDestroy();
        }
    }

    @Override
    public void forbiddenScroll(boolean forbidden) {
        // Takes effect the next time a page asks the message channel through isForbiddenScroll.
        mForbiddenScroll = forbidden;
    }

    @Override
    public SelectedMediaInfoListManager getSelectedMediaManager() {
        return mSelectedMediaManager;
    }

    /**
     * Must be called before setParams, since the permission request reads this field only there.
     */
    void setNeedPermissionsFragment(Fragment fragment) {
        mFragment = fragment;

    }
}
