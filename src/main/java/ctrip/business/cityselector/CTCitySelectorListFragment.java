/*
 * Serves as the passive view of a city picker list screen: a presenter, set through setPresenter
 * before the view is built, decides what to show and calls the show and dismiss methods here,
 * while every tap, retry, tab switch and index drag is routed back to it. onCreateView wires all
 * widgets in initView and only then calls the presenter's onCreate, so the views exist before any
 * callback; later lifecycle events are forwarded as well. The city adapter's list of section head
 * positions is shared state: the scroll listener reads it to pick and push the sticky group title,
 * and the side index reads it to jump straight to a group.
 */
package ctrip.business.cityselector;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.cityselector.R;
import ctrip.business.util.CheckDoubleClick;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.common.view.CtripBaseFragment;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.business.cityselector.data.CTCitySelectorTopModel;
import ctrip.business.cityselector.data.LocationStatus;
import ctrip.business.cityselector.widget.CTCitySelectorHorizontalTabItem;
import ctrip.business.cityselector.widget.CTCitySelectorHorizontalTabLayout;
import ctrip.business.cityselector.widget.CTCitySelectorIndexView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 城市选择器-城市列表Fragment
 */
public class CTCitySelectorListFragment extends CtripBaseFragment implements CTCitySelectorContract.CityListView {

    static final String TAG = "CTCitySelectorListFragment";
    /**
     * Sticky title height in pixels; the scroll listener compares it with the bottom of the first
     * visible row to push the title up as the next group head arrives.
     */
    private static final int CITY_STICKY_HEAD_HEIGHT = DeviceUtil.getPixelFromDip(24);

    private TextView mTitleTv;
    /** 吸顶悬浮的分组标题 */
    private TextView mStickyHeadTv;
    /** 页面Loading展示 */
    private CtripLoadingLayout mLoadingLayout;
    /** 加载错误信息 */
    private ResponseModel mResponseModel;
    /** 城市标题索引列表View */
    private CTCitySelectorIndexView mCityTitleIndexView;
    /** 城市标题索引列表View的提示标签 */
    private TextView mCityTitleTextTv;
    /** 搜索框顶部布局 */
    private LinearLayout mSearchBarLl;
    /** 搜索框 */
    private TextView mSearchTv;
    /** 横向切换View的阴影 */
    private View mHorizontalTabShadowView;
    /** 横向切换View */
    private CTCitySelectorHorizontalTabLayout mHorizontalTabLayout;
    /** 城市列表View */
    private RecyclerView mCityListLayout;
    /** 城市列表Layout的管理器 */
    private LinearLayoutManager mCityListLayoutManager;
    /** 城市列表View的适配器 */
    private CTCitySelectorCityAdapter mCitySelectorCityAdapter;
    /** 纵向切换View */
    private RecyclerView mVerticalTabLayout;
    /** 纵向切换View的适配器 */
    private CTCitySelectorVerticalTabAdapter mVerticalTabAdapter;
    /** 城市顶部的View */
    private FrameLayout mTopViewLayout;
    /** 城市顶部的View与横向tab之间的分割线 */
    private View mTopSplitView;

    /** Presenter层 */
    private CTCitySelectorContract.CityListPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "onSaveInstanceState");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_city_selector_list, container, false);
        // Views must be bound before the presenter starts, since presenter callbacks touch these
        // fields at once; without a presenter the screen is only laid out and never loaded.
        initView(view);
        if (mPresenter != null) {
            mPresenter.onCreate();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own work when the fragment is destroyed.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        LogUtil.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        LogUtil.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        LogUtil.d(TAG, "onPause");
    }

    private void initView(View view) {
        // 返回按钮
        view.findViewById(R.id.city_selector_search_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast ties this fragment to CTCitySelectorActivity; onCancel runs before
                // finish so the cancel is reported while the activity is still alive.
                CTCitySelectorActivity activity = (CTCitySelectorActivity) getActivity();
                activity.onCancel();
                activity.finish();
            }
        });

        // title
        mTitleTv = view.findViewById(R.id.city_selector_title_tv);

        // 分组标题的吸顶View，初始隐藏
        mStickyHeadTv = view.findViewById(R.id.city_selector_sticky_section_head_tv);
        // INVISIBLE keeps the header measured and in place, so the scroll listener can later show
        // it and shift it with setTranslationY.
        mStickyHeadTv.setVisibility(View.INVISIBLE);

        // Loading状态的UI
        mLoadingLayout = view.findViewById(R.id.city_selector_loading_layout);
        mLoadingLayout.setRefreashClickListener(new View.OnClickListener() { // 重新加载数据监听
            @Override
            public void onClick(View v) {
                // A retry tap on the error state asks the presenter to fetch the list again; the
                // presenter is set by then because this only fires after loading.
                mPresenter.reLoadCityListData();
            }
        });
        mResponseModel = new ResponseModel();
        // The error model is prepared once here and handed to the loading layout, so a later
        // showErrorView only has to switch the error state on.
        mResponseModel.setErrorCode(10001);
        // 加载错误UI
        mLoadingLayout.showErrorInfo(mResponseModel, false);
        // 城市标题索引列表View
        mCityTitleIndexView = view.findViewById(R.id.city_selector_city_section_index_view);
        // 城市标题索引列表View的提示标签
        mCityTitleTextTv = view.findViewById(R.id.city_selector_city_section_index_tv);
        // 搜索框顶部布局
        mSearchBarLl = view.findViewById(R.id.city_selector_search_ll);
        // 搜索框
        mSearchTv = view.findViewById(R.id.city_selector_search_tv);
        // 横向切换View的阴影
        mHorizontalTabShadowView = view.findViewById(R.id.city_selector_horizontal_tab_shadow_view);
        // 横向切换View
        mHorizontalTabLayout = view.findViewById(R.id.city_selector_horizontal_tab_layout);

        // 城市列表View
        mCityListLayout = view.findViewById(R.id.city_selector_city_list_layout);
        // With no item animator, the notifyDataSetChanged and notifyItemChanged calls below redraw
        // rows at once without change animations.
        mCityListLayout.setItemAnimator(null);
        // 城市列表Layout的管理器
        mCityListLayoutManager = new LinearLayoutManager(getContext());
        mCityListLayout.setLayoutManager(mCityListLayoutManager);
        // 城市Adapter
        mCitySelectorCityAdapter = new CTCitySelectorCityAdapter();
        // The adapter starts empty; rows only appear once the presenter calls showCityList.
        mCityListLayout.setAdapter(mCitySelectorCityAdapter);
        // 城市列表监听器
        mCityListLayout.addOnScrollListener(mOnScrollListener);
        // 纵向切换View
        mVerticalTabLayout = view.findViewById(R.id.city_selector_vertical_tab_layout);
        mVerticalTabLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        mVerticalTabAdapter = new CTCitySelectorVerticalTabAdapter();
        mVerticalTabLayout.setAdapter(mVerticalTabAdapter);
        // Same as the city list: tab highlight changes apply without animation.
        mVerticalTabLayout.setItemAnimator(null);

        // 城市顶部view
        mTopViewLayout = view.findViewById(R.id.city_selector_top_layout);
        // 状态栏
        CTCitySelectorUtils.setStatusBar(view.findViewById(R.id.city_selector_list_status_bar), getActivity());
    }

    @Override
    public void showSearchBar(boolean isShow, String placeHolder) {
        // The title and the search bar share the header slot, so exactly one of them is visible
        // after each call.
        if(isShow) {
            mTitleTv.setVisibility(View.GONE);
            mSearchBarLl.setVisibility(View.VISIBLE);
            mSearchTv.setText(placeHolder);
            mSearchBarLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated fast taps are dropped so the search page is not opened twice.
                    if (CheckDoubleClick.isFastDoubleClick()) {
                        return;
                    }
                    mPresenter.toSearchView(getActivity(), v);
                    // 搜索框点击打点
                    UBTLogUtil.logAction("c_city_select_searchbar", CTCitySelectorUtils.getLogMap());
                }
            });
        } else {
            mSearchBarLl.setVisibility(View.GONE);
            mTitleTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    // 处理loading状态显示
    @Override
    public void showLoadingView() {
        mLoadingLayout.showLoading();
    }

    @Override
    public void hideLoadingView() {
        mLoadingLayout.hideLoading();
    }

    @Override
    public void showErrorView() {
        mLoadingLayout.showError();
        // hideLoading follows showError so the spinner does not stay on top of the error message.
        mLoadingLayout.hideLoading();
    }

    /** 处理城市顶部的View */
    @Override
    public void showTopView(final CTCitySelectorTopModel topSelectorModel) {
        // The top row is only ever made visible here; no method in this class hides it again.
        mTopViewLayout.setVisibility(View.VISIBLE);
        // 头部被选中的模型
        final CTCitySelectorCityModel cityModel = topSelectorModel.getCityModel();
        // 点击监听器
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A top-row tap is passed to the presenter with an empty log key, unlike list
                // taps, which carry the adapter's key.
                mPresenter.onCityClick("", cityModel, CTCitySelectorUtils.getLogMap());
            }
        };
        // 命中前缀显示
        TextView prefixTv = mTopViewLayout.findViewById(R.id.city_selector_top_prefix_tv);
        prefixTv.setText(topSelectorModel.getPrefixText());
        // 命中城市显示
        TextView topCityTv = mTopViewLayout.findViewById(R.id.city_selector_top_city_tv);
        topCityTv.setText(cityModel.getName());
        topCityTv.setOnClickListener(clickListener);
        // 调整命中前缀显示的最大宽度
        int maxWidth = (int) (DeviceUtil.getScreenWidth() - topCityTv.getPaint().measureText(topCityTv.getText().toString())
                - 2 * getResources().getDimensionPixelSize(R.dimen.city_selector_list_top_padding)
                - 2 * getResources().getDimensionPixelSize(R.dimen.city_selector_list_top_arrow));
        // The prefix gets whatever width the city name, the two paddings and the two arrow widths
        // leave: for example a 1080px screen, a 120px name, 30px padding and 24px arrow give 1080
        // - 120 - 60 - 48 = 852px.
        prefixTv.setMaxWidth(maxWidth);
        // 命中城市箭头显示
        View topArrow = mTopViewLayout.findViewById(R.id.city_selector_top_arrow_view);
        topArrow.setOnClickListener(clickListener);
        // 城市顶部分割线隐藏
        mTopSplitView = mTopViewLayout.findViewById(R.id.city_selector_top_split_view);
        // The divider is kept in a field so showHorizontalTabs can turn it back on; that only
        // happens if this method already ran, otherwise the field is still null.
        mTopSplitView.setVisibility(View.GONE);
    }

    @Override
    public void showHorizontalTabs(List<String> tabs, int currentIndex) {
        mHorizontalTabShadowView.setVisibility(View.VISIBLE);
        mHorizontalTabLayout.setVisibility(View.VISIBLE);
        mHorizontalTabLayout.setTabItems(tabs);
        mHorizontalTabLayout.setCurrentIndex(currentIndex);
        // The listener is replaced on each call, so taps always report positions in the latest tab
        // list.
        mHorizontalTabLayout.setOnTabSelectedListener(new CTCitySelectorHorizontalTabLayout.OnTabSelectedListener() {
            @Override
            public void tabSelected(CTCitySelectorHorizontalTabItem tab, int position) {
                mPresenter.onHorizontalTabClick(position);
            }
        });
        // 显示城市顶部的分割线
        if (mTopSplitView != null) {
            // The divider separates the top row from the tabs only when both are present.
            mTopSplitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissHorizontalTabs() {
        mHorizontalTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void showVerticalTabs(List<String> tabs, int currentIndex) {
        mVerticalTabLayout.setVisibility(View.VISIBLE);
        // Jumping to the top first keeps the old scroll offset from carrying over to a new,
        // possibly shorter, tab list.
        mVerticalTabLayout.scrollToPosition(0);
        mVerticalTabAdapter.setTabs(tabs, currentIndex);
        mVerticalTabAdapter.notifyDataSetChanged();
        mVerticalTabAdapter.setOnTabClickListener(new CTCitySelectorVerticalTabAdapter.OnTabClickListener() {
            @Override
            public void onClick(int position) {
                mPresenter.onVerticalTabClick(position);
            }
        });
    }

    @Override
    public void dismissVerticalTabs() {
        mVerticalTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTipsView(String tipsText, final String jumpUrl) {
        if (mCitySelectorCityAdapter != null) {
            // The tip is stored in the adapter as a list row, so a full refresh is needed for it
            // to appear; its jump link is captured for the click callback.
            mCitySelectorCityAdapter.setTips(tipsText, jumpUrl);
            mCitySelectorCityAdapter.setTipsClickListener(new CTCitySelectorCityAdapter.TipsClickListener() {
                @Override
                public void onClick(String tipText) {
                    mPresenter.onTipsViewClick(getActivity(), jumpUrl);
                }
            });
            mCitySelectorCityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismissTipsView() {
        // 隐藏提示View
        if (mCitySelectorCityAdapter != null) {
            mCitySelectorCityAdapter.hideTips();
            mCitySelectorCityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCityList(boolean hasSelectedTab, boolean isShowIndex, List<CTCitySelectorAnchorModel> cityList,
                             CTCitySelectorCityModel currentCityModel, boolean scrollToTop) {
        // An empty or null list is ignored and the previous rows stay on screen.
        if (cityList == null || cityList.isEmpty()) {
            return;
        }
        if (scrollToTop) {
            // Stopping any fling first keeps it from carrying on after the jump to the first row.
            mCityListLayout.stopScroll();
            // 回到顶部
            mCityListLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        // The current city is set before the list so the adapter can mark it while binding the new
        // rows.
        mCitySelectorCityAdapter.setCurrentCityModel(currentCityModel);
        mCitySelectorCityAdapter.setCityList(cityList, hasSelectedTab);
        mCitySelectorCityAdapter.setCityClickListener(new CTCitySelectorCityAdapter.CityClickWithLogListener() {
            @Override
            public void onClick(String logKey, CTCitySelectorCityModel cityModel, Map<String, Object> map) {
                mPresenter.onCityClick(logKey, cityModel, map);
            }
        });
        mCitySelectorCityAdapter.setDeleteHistoryClickListener(new CTCitySelectorCityAdapter.DeleteHistoryClickListener() {
            @Override
            public void onClick(CTCitySelectorDeleteModel deletedModel) {
                mPresenter.onDeleteHistoryClick(deletedModel);
            }
        });

        // After jumping to the top, the first group's title is already known, so it is applied
        // directly instead of being worked out from the layout.
        if (scrollToTop) {
            // 回到顶部时直接使用第一个分组作为吸顶标题
            setStickyHead(cityList.get(0).getTitle(), cityList.get(0).getType());
        } else {
            // 手动触发一次滚动回调，刷新吸顶标题
            mLastFirstVisibleItem = -1;
            // Clearing mLastFirstVisibleItem makes the listener's change check pass, so the sticky
            // title is recomputed for the new data at the current position; if the list is already
            // at the top and the passed dy is not positive, the title is hidden instead.
            mOnScrollListener.onScrolled(mCityListLayout, mCityListLayout.getScrollX(), mCityListLayout.getScrollY());
        }

        mCitySelectorCityAdapter.notifyDataSetChanged();
        // The index is rebuilt from the same anchor list, so index entry i matches adapter section
        // head i.
        setCityTitleIndexLayout(cityList);
        // 是否显示城市标题索引
        mCityTitleIndexView.setVisibility(isShowIndex ? View.VISIBLE : View.GONE);

    }

    // 城市索引标题配置
    private void setCityTitleIndexLayout(final List<CTCitySelectorAnchorModel> cityList) {
        // One entry per anchor keeps positions aligned with getSectionHeadPosList: anchor text is
        // preferred, then the title, then an empty string, so a null never reaches the index view.
        final List<String> indexList = new ArrayList<>();
        for (CTCitySelectorAnchorModel anchorModel : cityList) {
            String item;
            if (StringUtil.isNotEmpty(anchorModel.getAnchorText())) {
                item = anchorModel.getAnchorText();
            } else {// 没有字段的情况，使用title来作为索引
                item = anchorModel.getTitle();
            }
            if (item == null) {
                item = "";
            }
            indexList.add(item);
        }

        mCityTitleIndexView.setIndexList(indexList);
        mCityTitleIndexView.setOnSelectedListener(new CTCitySelectorIndexView.OnSelectedListener() {
            @Override
            public void onResult(int position) {
                // 先停止滚动
                mCityListLayout.stopScroll();

                // A negative position means the finger has left the index strip.
                if (position < 0) { //手指从大索引区离开
                    // 20ms 后执行
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After the 20ms delay the position is checked again, so a finger that
                            // came back in the meantime keeps the label showing.
                            if (mCityTitleIndexView.getCurrentPosition() < 0) {
                                // 大索引区的文本标签隐藏
                                mCityTitleTextTv.setVisibility(View.GONE);
                            }
                            UBTLogUtil.logAction("c_city_select_fastindex", CTCitySelectorUtils.getLogMap());
                        }
                    }, 20);
                    return;
                }

                // 大索引区的文本标签显示，全程跟手显示标签内容
                mCityTitleTextTv.setVisibility(View.VISIBLE);

                // 根据sectionHeadPosList中的数据索引，可以直接跳转到指定标题索引Item位置
                int sectionHeadPosition = mCitySelectorCityAdapter.getSectionHeadPosList().get(position);
                // The index position is mapped through the adapter's head list, and offset 0 puts
                // that group's header at the very top; this relies on both lists having the same
                // length.
                mCityListLayoutManager.scrollToPositionWithOffset(sectionHeadPosition, 0);

                String text = indexList.get(position);
                // The label holds at most two characters; for example an entry of three characters
                // shows only its first two.
                if (text.length() > 2) { // 如果长度大于2，只截取前两位
                    text = text.substring(0, 2);
                }
                // Two characters are drawn at 20dp and a single character at 25dp, so both fit the
                // same label.
                if (text.length() == 2) {
                    mCityTitleTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.getPixelFromDip(20));
                } else {
                    mCityTitleTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.getPixelFromDip(25));
                }
                mCityTitleTextTv.setText(text);

                // 自身高度（size有可能为0，就使用预估高度）
                int textHeight = mCityTitleTextTv.getHeight();
                // Before the label's first layout its height is 0, so a dimension resource stands
                // in for the centering below.
                if (textHeight <= 0) {
                    textHeight = getResources().getDimensionPixelSize(R.dimen.city_selector_list_tip_height);
                }
                // The cast requires the label's parent to be a FrameLayout.
                FrameLayout.LayoutParams titleLayoutParams = (FrameLayout.LayoutParams) mCityTitleTextTv.getLayoutParams();

                // 标签与当前选中的索引文字垂直对齐
                titleLayoutParams.topMargin = mCityTitleIndexView.getTextOffset()
                        + position * mCityTitleIndexView.getSingleTextHeight()
                        + DeviceUtil.getPixelFromDip(30)
                        + (mCityTitleIndexView.getSingleTextHeight() - textHeight) / 2;
                // The top margin centers the label on the touched letter: with a 10px text offset,
                // position 3, 40px rows, 30dp of 90px and a 150px label it is 10 + 120 + 90 + (40
                // - 150) / 2 = 165px.
                mCityTitleTextTv.setLayoutParams(titleLayoutParams);
                LogUtil.d(TAG, "scroll to position: " + sectionHeadPosition);
            }
        });
    }

    // 城市列表滚动监听器
    private int mLastFirstVisibleItem = -1;
    /**
     * Drives the sticky group title: it picks the group that owns the first visible row, updates
     * text and color only when that row changes, and pushes the title up as the next group head
     * arrives.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // At the top of the list, when not scrolling down, the real group header is on screen,
            // so the floating copy is hidden.
            if (dy <= 0 && !recyclerView.canScrollVertically(-1)) {
                mStickyHeadTv.setVisibility(View.INVISIBLE);
                return;
            }

            mStickyHeadTv.setVisibility(View.VISIBLE);

            // 获得第一个显示在屏幕最上面的Item位置
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // With head positions [0, 5, 12] and first visible row 7, the loop leaves
            // currentHeadPos 5 and next 12; past the last head, next stays -1.
            int currentHeadPos = 0;
            int next = -1;

            List<Integer> sectionHeadPosList = mCitySelectorCityAdapter.getSectionHeadPosList();

            for (int headPos : sectionHeadPosList) {
                if (findFirstVisibleItemPosition < headPos) {
                    next = headPos;
                    break;
                } else {
                    currentHeadPos = headPos;
                }
            }
            final List<CTCitySelectorCityAdapter.DataHolder> cityList = mCitySelectorCityAdapter.getCityList();
            // Guards against a head position that points past the adapter's current rows.
            if (currentHeadPos >= cityList.size()) {
                return;
            }
            // next is 0 only when the first visible position is below 0 and a head sits at 0; then
            // the title is left alone. Otherwise a new first row resets any push offset and
            // reloads text and color.
            if (mLastFirstVisibleItem != findFirstVisibleItemPosition && next != 0) {
                mStickyHeadTv.setTranslationY(0);
                final CTCitySelectorCityAdapter.DataHolder dataHolder = cityList.get(currentHeadPos);
                setStickyHead(dataHolder.mTitle, dataHolder.mType);
            }
            // While the tip row is shown at index 0 and the first group starts at 1, the sticky
            // title gets a transparent background.
            if (mCitySelectorCityAdapter.isTipsShow() && findFirstVisibleItemPosition == 0 && currentHeadPos == 0 && next == 1) {
                mStickyHeadTv.setBackgroundColor(0x00000000);
            }

            // The push applies only when the next group head is the row right after the first
            // visible one.
            if (next == findFirstVisibleItemPosition + 1) {
                View firstView = recyclerView.getChildAt(0);
                if (null != firstView) {
                    int bottom = firstView.getBottom();
                    if (bottom < CITY_STICKY_HEAD_HEIGHT) {
                        // The title moves up by the part of its height the first row no longer
                        // covers: with a 72px title and a bottom at 50px it moves by -22px.
                        mStickyHeadTv.setTranslationY(bottom - CITY_STICKY_HEAD_HEIGHT);
                    } else {
                        mStickyHeadTv.setTranslationY(0);
                    }
                }
            }

            // Stored so the next callback can tell whether the first visible row changed.
            mLastFirstVisibleItem = findFirstVisibleItemPosition;
        }
    };

    // 设置吸顶标题样式
    private void setStickyHead(String title, CTCitySelectorAnchorModel.Type type) {
        // 吸顶显示标题
        if (!mStickyHeadTv.getText().toString().equals(title)) {
            // Text is only set when it differs, so plain scrolling inside one group does not reset
            // it on every frame.
            mStickyHeadTv.setText(title);
        }
        // 吸顶颜色适配
        if (type == CTCitySelectorAnchorModel.Type.SectionCity || type == CTCitySelectorAnchorModel.Type.SectionPureStation) {
            // City and pure station groups get a gray title with dark gray text; every other type
            // gets white with black text.
            mStickyHeadTv.setBackgroundColor(CTCitySelectorConstants.COLOR_GRAY);
            mStickyHeadTv.setTextColor(CTCitySelectorConstants.COLOR_555555);
        } else {
            mStickyHeadTv.setBackgroundColor(Color.WHITE);
            mStickyHeadTv.setTextColor(CTCitySelectorConstants.COLOR_BLACK);
        }
    }

    /** 处理定位城市 */
    @Override
    public void showLocationCity(LocationStatus status, CTCitySelectorCityModel currentCityModel) {
        // Location data and both listeners are stored first, so they are in place even when the
        // status is unknown and no rows are refreshed.
        mCitySelectorCityAdapter.setLocationCity(status, currentCityModel);
        mCitySelectorCityAdapter.setLocationClickListener(new CTCitySelectorCityAdapter.LocationClickListener() {
            @Override
            public void onClick(String logKey, CTCitySelectorCityModel cityModel) {
                mPresenter.onLocationClick(logKey, cityModel);
            }
        });

        mCitySelectorCityAdapter.setReLocationClickListener(new CTCitySelectorCityAdapter.ReLocationClickListener() {
            @Override
            public void onClick() {
                // 重新定位
                mPresenter.onReLocationClick();
            }
        });

        // An unknown status leaves the location rows as they are.
        if (status == LocationStatus.UNKNOWN) { // 定位状态未知时不刷新
            return;
        }

        // 依次刷新定位城市所在的Item
        for (int locationPosition : mCitySelectorCityAdapter.getLocationPosition()) {
            // Only the rows that hold the location are rebound, not the whole list.
            mCitySelectorCityAdapter.notifyItemChanged(locationPosition);
        }
    }

    @Override
    public void setPresenter(CTCitySelectorContract.CityListPresenter presenter) {
        // Must be called before onCreateView for the presenter to receive onCreate.
        mPresenter = presenter;
    }
}
