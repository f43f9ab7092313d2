/*
 * A horizontal filter picker that combines a RecyclerView of filter items, category tabs kept in
 * step with the list, a strength slider and a restore button. setFilterData loads the items, the
 * category names and the category-to-position map, then sets the tab, slider, restore state and
 * scroll position from the current filter. Item selections, tab taps and user drags all go through
 * setSelectFilterTab so the highlighted tab matches the list. The chosen model is state shared
 * with the adapter through the listener interfaces this class implements, and rendering is handed
 * to FilterWidgetEventListener.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.imageeditor.multipleedit.filter.CTFilterScrollLinearLayoutManger;
import ctrip.base.ui.imageeditor.multipleedit.filter.CTLeftSpaceItemDecoration;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectFilterWidget extends FrameLayout implements SelectFilterTabLayout.OnTabSelectedListener, SelectFilterStrengthProgressView.OnStrengthProgressChangeListener, View.OnClickListener, SelectFilterAdapter.OnFilterItemSelectedListener {

    private RecyclerView mRecyclerView;
    private CTFilterScrollLinearLayoutManger mLinearLayoutManager;
    private List<String> mCategoryNames = new ArrayList<>();
    private SelectFilterTabLayout mTabLayout;
    /**
     * Maps each tab's category name to the list position that a tab tap scrolls to. setFilterData
     * replaces it with the caller's map rather than a copy.
     */
    private Map<String, Integer> mCategoryIndexMap = new LinkedHashMap<>();
    private SelectFilterStrengthProgressView mStrengthProgressView;
    private SelectFilterItemModel mCurrentFilterItemModel;
    private SelectFilterAdapter mAdapter;
    private ImageView mRestoreImageView;
    private View mRestoreBtn;
    /**
     * Records whether the current scroll began with a user drag. Only such scrolls move the
     * selected tab, so a programmatic smooth scroll started from a tab tap does not change tabs
     * while it runs.
     */
    private int mLastScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private FilterWidgetEventListener mListener;

    public SelectFilterWidget(Context context) {
        this(context, null);
    }

    public SelectFilterWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectFilterWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_media_editor_select_filter_widget, this, true);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.select_filter_widget_list);
        mTabLayout = (SelectFilterTabLayout) this.findViewById(R.id.select_filter_widget_tabs_layout);
        mStrengthProgressView = (SelectFilterStrengthProgressView) this.findViewById(R.id.select_filter_widget_strength_progress_view);
        mRestoreBtn = this.findViewById(R.id.select_filter_widget_tabs_restore_btn);
        mRestoreImageView = (ImageView) this.findViewById(R.id.select_filter_widget_tabs_restore_iv);
        mLinearLayoutManager = new CTFilterScrollLinearLayoutManger(getContext());
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Adds 8 dp of left spacing to the filter items.
        mRecyclerView.addItemDecoration(new CTLeftSpaceItemDecoration(DeviceUtil.getPixelFromDip(8f)));
        mAdapter = new SelectFilterAdapter();
        mRecyclerView.setAdapter(mAdapter);
        initListeners();
    }

    private void initListeners() {
        mRestoreBtn.setOnClickListener(this);
        mTabLayout.setOnTabSelectedListener(this);
        mStrengthProgressView.setOnStrengthProgressChangeListener(this);
        mAdapter.setOnFilterItemSelectedListener(this);

        // Removes any scroll listeners added earlier, which leaves only the one below attached.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Keep the dragging state until the scroll comes to rest
                if (mLastScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // A drag followed by SETTLING (a fling) stays DRAGGING, so tabs keep following
                    // the list until IDLE. A SETTLING that starts from IDLE, as
                    // smoothScrollToPosition does, is recorded as SETTLING and does not move tabs.
                    mLastScrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                } else {
                    mLastScrollState = newState;
                }

                LogUtil.d("onScrollStateChanged newState=" + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mLastScrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The category of the leftmost visible item decides which tab is highlighted.
                    int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    setSelectFilterTab(firstVisibleItemPosition);
                }
            }
        });
    }

    /**
     * Sets the current model first, because the tab layout, slider and restore button below all
     * read it. The lists and map are stored by reference.
     */
    public void setFilterData(List<SelectFilterItemModel> items, List<String> categoryNames, Map<String, Integer> categoryIndexMap, SelectFilterItemModel currentFilterModel) {
        setCurrentFilterItemModel(currentFilterModel);
        mCategoryNames = categoryNames;
        mCategoryIndexMap = categoryIndexMap;
        mAdapter.setDataList(items, categoryIndexMap);
        mAdapter.notifyDataSetChanged();
        mTabLayout.setTabItems(mCategoryNames, getCurrentFilterItemModel() != null ? getCurrentFilterItemModel().getCategory() : null);

        if (getCurrentFilterItemModel() == null) {
            mStrengthProgressView.setVisibility(INVISIBLE);
        } else {
            mStrengthProgressView.setVisibility(VISIBLE);
            mStrengthProgressView.setStrengthProgressData(getCurrentFilterItemModel().fetchCurrentStrength(), getCurrentFilterItemModel().getDefaultStrength());
        }

        // setRestoreBtnEnabled also sets the slider's visibility, using the same null test as the
        // branch above.
        setRestoreBtnEnabled(getCurrentFilterItemModel() != null);
        // The centring scroll runs 100 ms later, through smoothToCenterPosition.
        autoScrollToCurrentFilterPosition();
    }

    /**
     * Moves the selection one item forward or back through the adapter's click path. For example,
     * with the selection at 3, next clicks item 4. With no selection, next clicks item 0 and
     * previous computes -2, so nothing is clicked. Stepping past either end also does nothing.
     */
    public void preDoClickFilterItem(boolean next) {
        if (mAdapter != null) {
            List<SelectFilterItemModel> dataList = mAdapter.getDataList();
            int selectPosition = findCurrentSelectedFilterPosition();

            if (selectPosition < 0) {
                selectPosition = -1;
            }

            if (next) {
                selectPosition++;
            } else {
                selectPosition--;
            }

            if (selectPosition >= 0 && dataList != null && dataList.size() > selectPosition) {
                mAdapter.doClickFilterItem(selectPosition, dataList.get(selectPosition));
            }
        }
    }

    /**
     * Matches by filter name and returns the first match. It returns -1 when no filter is
     * selected, the selected name is null, or no item has that name.
     */
    private int findCurrentSelectedFilterPosition() {
        List<SelectFilterItemModel> dataList = mAdapter.getDataList();
        SelectFilterItemModel selectFilterItem = getCurrentFilterItemModel();
        int selectPosition = -1;

        if (selectFilterItem != null && dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                SelectFilterItemModel model = dataList.get(i);

                if (selectFilterItem.getFilterName() != null && selectFilterItem.getFilterName().equals(model.getFilterName())) {
                    selectPosition = i;
                    break;
                }
            }
        }
        return selectPosition;
    }

    private void autoScrollToCurrentFilterPosition() {
        int selectPosition = findCurrentSelectedFilterPosition();

        if (selectPosition >= 0) {
            smoothToCenterPosition(selectPosition, true);
        }
    }

    ///////////////// Category Tabs /////////////////////////
    @Override
    public void onTabSelected(String tab) {
        // Categories missing from the map are ignored.
        Integer index = mCategoryIndexMap.get(tab);

        if (index != null) {
            smoothToPosition(index, true);
            setSelectFilterTab(index);
        }
    }

    private void setSelectFilterTab(Integer position) {
        // Null clears the tab highlight. For a position outside the list, the lookup throws inside
        // the try, category stays null and the current tab is kept.
        if (position == null) {
            mTabLayout.updateSelectTab(null);
        } else {
            String category = null;
            try {
                category = mAdapter.getDataList().get(position).getCategory();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (category != null) {
                mTabLayout.updateSelectTab(category);
            }
        }
    }

    /**
     * Scrolls without centring. A negative position still updates the layout manager's centre mode
     * but does not scroll.
     */
    private void smoothToPosition(int position, boolean force) {
        mLinearLayoutManager.setIsScrollCenter(false, force);
        if (position >= 0) {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    private void smoothToCenterPosition(final int position, final boolean force) {
        if (position < 0) {
            return;
        }
        // Centre mode is set inside the delayed runnable, so it applies at scroll time even if a
        // non-centring scroll changed the mode during the 100 ms wait.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLinearLayoutManager.setIsScrollCenter(true, force);
                mRecyclerView.smoothScrollToPosition(position);
            }
        }, 100);
    }


    ///////////////////// StrengthProgressChange ///////////////////////
    @Override
    public void onStrengthProgressChanged(float strength) {
        // The strength is stored on the current model. The listener is told about it even when no
        // model is selected.
        if (getCurrentFilterItemModel() != null) {
            getCurrentFilterItemModel().setStrength(strength);
        }

        if (mListener != null) {
            mListener.doRenderFilterStrength(strength);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRestoreBtn) {
            onClickRestoreBtn();
        }
    }

    private void onClickRestoreBtn() {
        // Clears the selection, turns off the restore button and hides the slider, removes the tab
        // highlight, redraws the list, and tells the listener to render no filter.
        setCurrentFilterItemModel(null);
        setRestoreBtnEnabled(false);
        setSelectFilterTab(null);
        mAdapter.notifyDataSetChanged();

        if (mListener != null) {
            mListener.doRenderFilter(null, null);
        }
    }

    /**
     * When enabled, the button gets its click listener, the slider is shown and the icon is drawn
     * at 0.6 alpha. When disabled, the click listener is removed so taps do nothing, the slider is
     * hidden and the icon goes back to full opacity.
     */
    private void setRestoreBtnEnabled(boolean isEnable) {
        if (isEnable) {
            mRestoreBtn.setOnClickListener(this);
            mStrengthProgressView.setVisibility(VISIBLE);
            mRestoreImageView.setAlpha(0.6f);
        } else {
            mRestoreBtn.setOnClickListener(null);
            mStrengthProgressView.setVisibility(INVISIBLE);
            mRestoreImageView.setAlpha(1f);
        }
    }

    @Override
    public void onFilterItemClick(int position) {
        // Centres the tapped item without changing the selection.
        smoothToCenterPosition(position, false);
    }

    @Override
    public void onFilterItemSelected(int position, SelectFilterItemModel model, String logCode) {
        // The model is stored before the restore button is enabled, and that step makes the slider
        // visible. The slider's values are loaded afterwards, and only for a non-null model.
        setCurrentFilterItemModel(model);
        setSelectFilterTab(position);
        setRestoreBtnEnabled(true);
        smoothToCenterPosition(position, false);

        if (mListener != null) {
            mListener.doRenderFilter(model, logCode);
        }

        if (model != null) {
            mStrengthProgressView.setStrengthProgressData(model.fetchCurrentStrength(), model.getDefaultStrength());
        }
    }

    @Override
    public boolean isDialogShowing() {
        // Reports false when no listener is set.
        return mListener != null ? mListener.isDialogShowing() : false;
    }

    public void onDialogShow() {
        // Centres the selected filter again each time the dialog opens.
        autoScrollToCurrentFilterPosition();
    }

    @Override
    public SelectFilterItemModel getCurrentFilterItemModel() {
        return mCurrentFilterItemModel;
    }

    public void setCurrentFilterItemModel(SelectFilterItemModel mCurrentFilterItemModel) {
        this.mCurrentFilterItemModel = mCurrentFilterItemModel;
    }

    public void setFilterWidgetEventListener(FilterWidgetEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks to the host. doRenderFilter receives null for both arguments when the user
     * restores to no filter.
     */
    public interface FilterWidgetEventListener {
        boolean isDialogShowing();

        void doRenderFilter(SelectFilterItemModel model, String logCode);

        void doRenderFilterStrength(float strength);

        Map getBaseLogMap();
    }
}
