/*
 * Shows one tab of the batch media picker as a four-column grid. It loads media in pages of 50
 * through the subclass's query and renders each result into the adapter on the UI thread. Every
 * load goes through loadMediasAction, whether it comes from reload, an album switch or a
 * scroll-triggered next page. A generation counter makes results of superseded queries be dropped.
 * Each result also sets the empty-state view and broadcasts, over the event center, whether the
 * full media list is empty; every page listens for this, so all pages share that flag.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.listener.OnLoadNexPageDataListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorListItemClickModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.query.BaseQuery;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorPermissionsUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体列表批量选择，基础的pageview，抽象出三种不同的列表，全部，图片，视频。
 * 各自实现自己的 createQuery ,用于查询自己所需的数据。
 */
abstract class MediaListBasePageView extends FrameLayout implements MediaListAdapter.OnEventListener, MediaListScrollListener.OnListScrollEventListener {

    //监听 全部列表是否为空的事件
    private static final String ALL_MEDIALIST_IS_EMPTY_EVENT_TAG_NAME = "all_medialist_is_empty_event_tag_name";
    //all media list empty msg key
    private static final String ALL_MEDIALIST_IS_EMPTY_MSG_KEY = "all_medialist_is_empty_msg_key";

    /**
     * Number of grid columns, shared by the layout manager, the adapter and the item decoration so
     * their row math agrees.
     */
    public static final int SPAN_COUNT = 4;

    private static final String TAG = MediaListBasePageView.class.getName();


    //消息渠道，与外部模块的 通信通道，用于数据回调，交互等
    protected final IMessageChannel mIMessageChannel;

    private RecyclerView mRecyclerView;
    private FrameLayout mEmptyStateContainer;
    private boolean mIsLoading;
    private int mCurrentPageNum;
    private BaseQuery mQuery;
    private String mCurrentAlbumId;
    private CTMediaSelectorAlbumInfo mCurrentAlbumInfo;
    private boolean mIsFragmentSelected;
    //全部列表下的数据是否为空，由事件同步到各个列表
    private Boolean mCurrentAllMediaIsEmpty = null;

    private MediaListItemDecoration mDecoration;
    //是否已无更多数据可加载
    private boolean mIsNoMore;
    //每次切换相册或重新加载时递增，用于丢弃旧查询的结果
    private int mQueryGeneration;
    /**
     * A random id per instance, so that several pages can each register their own listener on the
     * same event tag and later remove only theirs.
     */
    private final String mEventId;
    private int mScaledTouchSlop = 0;

    private boolean lastIsMove;//判断上一个事件是否为move，如果是，则拦截up/cancel事件
    private float lastTouchY;//记录down事件的touch点
    private MediaListAdapter mAdapter;

    /**
     * 是否可以回调 Scroll Direction 事件，每次down后置为true，只回调一次。
     */
    private boolean mCanCallbackScrollDirection;

    /**
     * Registers the all-media-empty listener before init, which may already start the first load,
     * so broadcasts from other pages update mCurrentAllMediaIsEmpty from the start; the listener
     * stays registered until onDestroyView.
     */
    public MediaListBasePageView(Context context, IMessageChannel mIMessageChannel) {
        super(context);
        this.mIMessageChannel = mIMessageChannel;
        this.mEventId = UUID.randomUUID().toString();
        CtripEventCenter.getInstance().register(mEventId, ALL_MEDIALIST_IS_EMPTY_EVENT_TAG_NAME, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String s, JSONObject jsonObject) {
                // 监听全部媒体列表是否为空的事件
                try {
                    // If the message lacks the boolean key, getBoolean throws, the exception is
                    // ignored and the previous value is kept.
                    mCurrentAllMediaIsEmpty = jsonObject.getBoolean(ALL_MEDIALIST_IS_EMPTY_MSG_KEY);
                } catch (JSONException e) {
                }
            }
        });
        init();
    }

    /**
     * Creates the subclass query on first use and reuses it for all later pages and albums.
     */
    private BaseQuery getQuery() {
        if (mQuery == null) {
            mQuery = createQuery();
        }
        return mQuery;
    }

    /**
     * 子类创建对应的query接口，不同的类型，调用不同的查询方法
     */
    protected abstract BaseQuery createQuery();

    /**
     * 获取需要展示的媒体类型分组，ALL，IMAGE，VIDEO
     */
    protected abstract CTMediaSelectorGroupType getGroupType();

    /**
     * Reads the touch slop used for drag detection, inflates the layout into this view, then sets
     * up the list; initView may start loading right away.
     */
    private void init() {
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_media_tools_selector_item_base_fragment, this, true);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.media_base_recyclerview);
        mEmptyStateContainer = (FrameLayout) rootView.findViewById(R.id.media_base_empty_state_container);
        initView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture clears the drag flag, re-arms the one-shot direction callback and
        // records the start Y that later moves are measured against.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastIsMove = false;
            mCanCallbackScrollDirection = true;
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //move
            if (mScaledTouchSlop > 0 && (Math.abs(lastTouchY - ev.getY()) > mScaledTouchSlop)) {
                lastIsMove = true;
                if (mCanCallbackScrollDirection) {
                    mCanCallbackScrollDirection = false;
                    mIMessageChannel.onScrollDirectionChanged(isAtTop(), lastTouchY > ev.getY());
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Intercepting the release after a drag makes Android send the children a cancel
            // instead of an up, so a drag that ends over an item does not also count as a tap.
            if (lastIsMove) {
                //拦截该事件
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * recyclerview 是否处于顶部，即无法再向上滚动。
     */
    private boolean isAtTop() {
        // canScrollVertically(-1) is false once nothing is left to scroll upward.
        return !mRecyclerView.canScrollVertically(-1);
    }

    void refreshView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView(
    ) {

        // The adapter reads selection state from the channel's shared manager and reports item
        // clicks back to this view through OnEventListener.
        mAdapter = new MediaListAdapter(SPAN_COUNT, mIMessageChannel.isHideCheckBox(), getSelectedMediaManager(), this);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, data changes redraw at once without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);

        // The layout manager asks the channel on every scroll check, so the channel can lock
        // vertical scrolling at any moment without rebuilding the list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mRecyclerView.getContext(), SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {//禁止滑动
                return !mIMessageChannel.isForbiddenScroll();
            }
        };
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The scroll listener calls back onScrollToLoadNexPage on this view to request the next
        // page.
        mRecyclerView.addOnScrollListener(new MediaListScrollListener(this));
        mDecoration = new MediaListItemDecoration(SPAN_COUNT);
        mRecyclerView.addItemDecoration(mDecoration);

        // Runs during construction, so the first query can start before the page is attached or
        // selected.
        initLoadData();
    }

    private void initLoadData() {
        // When the channel cancels the default load, the list stays empty until reload,
        // loadAlbumWithId or loadAlbumWithOutsideData is called.
        if (!mIMessageChannel.cancelLoadDefaultData()) {
            //未取消默认加载时加载数据
            reload();
        }
    }

    /**
     * 重新加载列表数据
     */
    void reload() {
        //视图未初始化时直接return
        if (mRecyclerView == null || mAdapter == null) return;

        // resetFlag also nulls mCurrentAlbumInfo, so the album info passed below is always null
        // and reload always returns to the full list.
        resetFlag();
        //加载全量列表，相册传null，异步加载，查询有数据后会自动更新
        loadAlbumWithId(null, mCurrentAlbumInfo);
    }

    /**
     * Starts at page 0, which clears the no-more flag and invalidates any results still pending.
     */
    void loadAlbumWithId(String albumId, CTMediaSelectorAlbumInfo info) {
        loadMediasAction(0, albumId, info, null);
    }

    /**
     * Asks for the page after the last one that loaded successfully, for the same album.
     * mCurrentPageNum only advances on success, so a failed page is asked for again next time.
     */
    void loadNexPage(OnLoadNexPageDataListener listener) {
        loadMediasAction(mCurrentPageNum + 1, mCurrentAlbumId, mCurrentAlbumInfo, listener);
    }

    /**
     * Shows a caller-supplied list as the first and only page of the default album. The generation
     * bump in resetFlag makes any pending query result be discarded.
     */
    void loadAlbumWithOutsideData(List<CTMediaSelectorMediaInfo> infoList) {
        resetFlag();
        //外部数据，不需要加载更多
        mIsNoMore = true;
        // Because isDefaultAlbum is true, an empty outside list on the ALL page can mark all media
        // as empty.
        onMediaDataResult(infoList, true, true);
    }

    private void loadMediasAction(final int pageNum, String albumId, CTMediaSelectorAlbumInfo currentAlbumInfo, final OnLoadNexPageDataListener nexPageDataListener) {
        mCurrentAlbumId = albumId;
        mCurrentAlbumInfo = currentAlbumInfo;
        // A first-page request starts a new generation, so earlier queries still running are
        // ignored when their results arrive.
        if (pageNum == 0) {
            mIsNoMore = false;
            mQueryGeneration++;
        }
        // Without this check, scrolling to the end of an exhausted list would keep querying; a
        // waiting listener still gets an empty list so its caller can finish.
        if (mIsNoMore) {
            //如果无更多图片了，直接返回空列表即可
            if (nexPageDataListener != null) {
                nexPageDataListener.onOnLoadNexPageDataComplete(new ArrayList<CTMediaSelectorMediaInfo>());
            }
            return;
        }
        mIsLoading = true;
        // Captured per request so the callback can tell whether a newer first-page load or a reset
        // happened in the meantime.
        final int queryGeneration = mQueryGeneration;
        LogUtil.d("startQueryMedia GroupType=" + getGroupType() + ",albumId=" + albumId + ",pageNum=" + pageNum);
        // Asks for 50 items per page. The result is handled by posting it to the UI thread,
        // because all the view and field updates below happen there.
        getQuery().query(pageNum, 50, albumId, null, new BaseQuery.OnMediaQueryResultCallback() {
            @Override
            public void onMediaQueryResult(final boolean isSuccess, final List<CTMediaSelectorMediaInfo> list) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result skips every update below, so it cannot touch the page
                        // number or the loading and no-more flags that now belong to the newer
                        // request. A waiting listener still gets an empty list.
                        if (queryGeneration != mQueryGeneration) {
                            //结果属于已被替换的查询，直接丢弃
                            if (nexPageDataListener != null) {
                                nexPageDataListener.onOnLoadNexPageDataComplete(new ArrayList<CTMediaSelectorMediaInfo>());
                            }
                            return;
                        }
                        mIsLoading = false;
                        if (isSuccess) {
                            mCurrentPageNum = pageNum;
                            // Only an empty successful page ends paging; a failure or a null list
                            // leaves the flag as it was, so a later scroll tries again.
                            mIsNoMore = list != null && list.size() == 0;
                        }
                        if (nexPageDataListener != null) {
                            // The listener gets its own copy of the rows, or an empty list for
                            // null.
                            nexPageDataListener.onOnLoadNexPageDataComplete(list == null ? new ArrayList<CTMediaSelectorMediaInfo>() : new ArrayList<>(list));
                        }
                        // A null album id marks the full list, which is the only case in which an
                        // empty result can mark all media as empty.
                        boolean isDefaultAlbum = mCurrentAlbumId == null;
                        boolean isFirstPageData = pageNum == 0;
                        // A null list still comes through here: the empty state is hidden and
                        // renderWithData draws nothing.
                        onMediaDataResult(list, isDefaultAlbum, isFirstPageData);
                    }
                });

            }
        });
    }

    /**
     * 媒体列表执行完查询以后的结果回调，在 {@link #loadMediasAction} 查询完成后调用，或者直接由 {@link #loadAlbumWithOutsideData} 调用
     */
    private void onMediaDataResult(final List<CTMediaSelectorMediaInfo> infoList, final boolean isDefaultAlbum, final boolean isFirstPageData) {
        //列表为空时的展示交互，isDefaultAlbum 用来标识是否为全量列表结果
        displayEmptyState(isFirstPageData && infoList != null && infoList.size() == 0, isDefaultAlbum);
        // A page that is not on screen renders 200 ms later, using mIsNoMore as it is at that
        // moment rather than when the result arrived.
        if (isFragmentSelected()) {
            //如果当前Fragment为选中状态时，直接渲染给adapter即可
            renderWithData(infoList, isFirstPageData, mIsNoMore);
        } else {
            //当前fragment 为未选中状态，延迟200ms后在显示。
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderWithData(infoList, isFirstPageData, mIsNoMore);
                }
            }, 200);
        }
    }

    private void renderWithData(List<CTMediaSelectorMediaInfo> infoList, boolean isFirstPage, boolean isNoMoreFlag) {
        // A null list or a missing adapter leaves the current rows as they are.
        if (infoList != null && mAdapter != null) {
            //把标识传给adapter
            mAdapter.setIsNoMore(isNoMoreFlag);
            if (isFirstPage) {
                //列表是第一页数据时，直接加载即可
                mRecyclerView.scrollToPosition(0);
                mAdapter.setDataAndNotify(infoList);
            } else {
                //非第一页时，需要添加在数据末尾
                mAdapter.appendDataAndNotify(infoList);
            }
        }
    }

    /**
     * 是否显示列表为空时的引导视图
     */
    private void displayEmptyState(boolean show, boolean isDefaultAlbum) {
        // Permission is checked again on every result, so granting it later changes the
        // empty-state data.
        boolean hasMediaPermissions = CTMediaSelectorPermissionsUtil.hasMediaPickerPermissions();
        preHandleEmptyState(show, isDefaultAlbum, hasMediaPermissions);
        if (show) {
            //当媒体库列表为空时
            if (mIMessageChannel.getEmptyState() != null) {
                //获取列表为空时的引导视图，如果有则直接添加
                CTMediaListSelectorEmptyState.EmptyStateData emptyStateData = new CTMediaListSelectorEmptyState.EmptyStateData();
                emptyStateData.groupType = getGroupType();
                emptyStateData.isDefaultAlbum = isDefaultAlbum;
                emptyStateData.hasMediaPermissions = hasMediaPermissions;
                // Until some page has broadcast the flag, isAllMediaEmpty is left as
                // EmptyStateData sets it, and an error is logged.
                if (mCurrentAllMediaIsEmpty != null) {
                    emptyStateData.isAllMediaEmpty = mCurrentAllMediaIsEmpty;
                } else {
                    LogUtil.e("displayEmptyState, mCurrentAllMediaListIsEmpty == null");
                }
                View emptyStateView = mIMessageChannel.getEmptyState().getEmptyStateView(emptyStateData);
                if (emptyStateView != null) {
                    // Errors while swapping in the view, such as a view that already has a parent,
                    // are logged and the container is left as it is.
                    try {
                        mEmptyStateContainer.removeAllViews();
                        mEmptyStateContainer.addView(emptyStateView);
                        mEmptyStateContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(),e);
                    }
                }
            }
        } else {
            if (mEmptyStateContainer != null) {
                mEmptyStateContainer.removeAllViews();
                mEmptyStateContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在统一处理列表为空时的逻辑，空的情况下，判断有没有权限，和是否为全部加载，
     * 然后发送一个 全部列表是否为空的事件
     */
    private void preHandleEmptyState(boolean show, boolean isDefaultAlbum, boolean hasMediaPermissions) {
        // Only an empty first page of the full ALL list with permissions granted sets the flag to
        // true. An empty album or an empty IMAGE or VIDEO page leaves it unchanged, and any result
        // that is not shown as empty sets it to false. The current value, which may still be null,
        // is then broadcast.
        if (show) {
            if (isDefaultAlbum && getGroupType() == CTMediaSelectorGroupType.ALL && hasMediaPermissions) {
                //如果是全部的列表为空的情况下,记录 全部列表为空
                mCurrentAllMediaIsEmpty = true;
            }
        } else {
            //列表不为空的情况，记录为非空
            mCurrentAllMediaIsEmpty = false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ALL_MEDIALIST_IS_EMPTY_MSG_KEY, mCurrentAllMediaIsEmpty);
        } catch (JSONException e) {
        }
        CtripEventCenter.getInstance().sendMessage(ALL_MEDIALIST_IS_EMPTY_EVENT_TAG_NAME, jsonObject);
    }

    /***
    * 更新列表的最后一行的MarginBottom
    *  @param marginBottom RecyclerView 最后一行MarginBottom的高度
    */
    public void setListContentMarginBottom(int marginBottom) {
        // The decoration stores the new margin, and the adapter redraws the last row so the new
        // offset is applied.
        if (mDecoration != null) {
            mDecoration.updateLastRowMarginBottom(marginBottom);
        }
        if (mAdapter != null) {
            mAdapter.notifyLastRow();
        }
    }

    protected SelectedMediaInfoListManager getSelectedMediaManager() {
        return mIMessageChannel == null ? null : mIMessageChannel.getSelectedMediaManager();
    }

    boolean isFragmentSelected() {
        return mIsFragmentSelected;
    }

    /**
     * 记录当前页面是否被选中
     */
    public void onPageSelectedChange(boolean select) {
        // Read by onMediaDataResult to choose between immediate and delayed rendering, and by the
        // pager adapter when reloading or refreshing.
        mIsFragmentSelected = select;
    }

    public void onPageIDLE() {
    }

   private List<CTMediaSelectorMediaInfo> getCurrentDataList() {
        if (mAdapter != null) {
            return mAdapter.getDataList();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onItemClick(int localPosition, CTMediaSelectorMediaInfo mediaInfo) {
        if (mIMessageChannel != null) {
            // The click model gets a copy of the current rows, so its receiver keeps a fixed list
            // while more pages arrive.
            CTMediaSelectorListItemClickModel clickModel = new CTMediaSelectorListItemClickModel(localPosition, new ArrayList<>(getCurrentDataList()), getGroupType());
            clickModel.setCurrentMediaInfo(mediaInfo);
            mIMessageChannel.onMediaListItemClick(clickModel);
        }
    }


    @Override
    public void onScrollToLoadNexPage() {
        // Scroll triggers are ignored while a query is pending, so the same page is not requested
        // twice.
        if (!mIsLoading) {
            loadNexPage(null);
        }
    }

    /**
     * Bumps the generation so results still in flight are dropped, then returns to page 0 of the
     * full list with paging enabled.
     */
    void resetFlag() {
        mQueryGeneration++;
        mCurrentPageNum = 0;
        mCurrentAlbumId = null;
        mCurrentAlbumInfo = null;
        mIsLoading = false;
        mIsNoMore = false;
    }

    /**
     * 横竖屏切换时，更新adapter中的item高度缓存并刷新
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            // Item heights depend on the screen width, so the cache is cleared before all rows are
            // redrawn.
            mAdapter.resetItemHeight();
            refreshView();
        }
    }


    /**
     * Removes this page's event-center listener, registered under mEventId in the constructor.
     */
    protected void onDestroyView() {
        //注销监听全部列表是否为空的事件
        if (mEventId != null) {
            CtripEventCenter.getInstance().unregister(mEventId, ALL_MEDIALIST_IS_EMPTY_EVENT_TAG_NAME);
        }
    }

    @Override
    public String getCurrentAlbum() {
        // Returns an empty string when no album info is set, for example after reload.
        return mCurrentAlbumInfo == null ? "" : mCurrentAlbumInfo.getName();
    }

    /**
     * Counts only the rows currently in the adapter, not all the media that could be paged in.
     */
    public int getCurrentMediaCount() {
        if (mAdapter != null && mAdapter.getDataList() != null) {
            return mAdapter.getDataList().size();
        } else {
            return 0;
        }
    }
}
