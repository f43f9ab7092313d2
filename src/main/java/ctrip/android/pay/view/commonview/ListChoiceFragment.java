/*
 * Abstract list picker whose subclasses supply the rows, the index letters and the top bar, while
 * this class wires the layout, the item clicks and the touch index strip. onCreateView first lets
 * the subclass set its fields through initTypeData, then binds the views and calls initTopLayout.
 * Each onResume reloads rows with readDataFromDB on an IO thread and then runs initPageData,
 * initIndexLayout and initListLayout on the UI thread. A click passes the matching element of data
 * to processItemClick, and a touch on the strip turns its Y position into a list row through
 * getPosByTouchIndex.
 */
package ctrip.android.pay.view.commonview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.pay.R;
import ctrip.android.pay.business.bankcard.adapter.ListChoiceAdapter;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.common.view.CtripBaseFragment;
import ctrip.base.ui.tab.CtripTabGroupButton;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用checklist
 * @param <T>
 */
public abstract class ListChoiceFragment<T> extends CtripBaseFragment implements IOnKeyBackEvent {
    /**
     * Top-bar modes held in mTopLayoutType; in this class only TOP_LAYOUT_SEARCH_SWITCH changes
     * behaviour, making getIndexLayoutHeight subtract two 50dp rows instead of one.
     */
    protected static final int TOP_LAYOUT_NOTHING = 0;
    protected static final int TOP_LAYOUT_SEARCH = 1;
    protected static final int TOP_LAYOUT_SWITCH = 2;
    protected static final int TOP_LAYOUT_SEARCH_SWITCH = 4;

    protected String mActionCodePrefix;
    protected ChoiceListener<T> listener;
    /**
     * Row source read by position in the click listener, so it must stay in the same order as the
     * rows mChoiceAdapter shows.
     */
    protected List<T> data = new ArrayList<>();
    /**
     * Labels for the index strip, one TextView per entry; a touch on the strip is first mapped to
     * an index into this list.
     */
    protected List<String> indexData = new ArrayList<>();

    private CtripTitleView mCtripTitleView;
    protected LinearLayout mTopLayout;
    protected LinearLayout mIndexLayout;
    private ListView mListView;
    protected CtripTabGroupButton mTabButton;

    /**
     * Default mode, which counts as a single row in the fallback height of getIndexLayoutHeight.
     */
    protected int mTopLayoutType = TOP_LAYOUT_SWITCH;
    protected boolean isLeftSelected = true;
    protected ListChoiceAdapter<T> mChoiceAdapter;
    /**
     * Updated on a click only when mIsNeedDismiss is false, followed by an adapter refresh so the
     * new choice is shown.
     */
    protected T currentModel;
    protected String mTitleStr;
    protected String mHintStr;
    /**
     * Set in onCreateView from the 50dp and 30dp dimensions.
     */
    protected int itemHeight;
    protected int itemTitleHeight;
    private OnCancelListener mOnCancelListener;
    /**
     * When true a click closes the fragment; when false it stays open and marks the clicked row as
     * currentModel.
     */
    protected boolean mIsNeedDismiss = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any view is touched so the subclass can set fields read later in this
        // method, such as mTitleStr and mChoiceAdapter.
        initTypeData();
        View view = inflater.inflate(R.layout.pay_credit_card_list_select_layout, null);
        mCtripTitleView = (CtripTitleView) view.findViewById(R.id.pay_card_title_view);
        mTopLayout = (LinearLayout) view.findViewById(R.id.pay_card_top_layout);
        mIndexLayout = (LinearLayout) view.findViewById(R.id.pay_card_view_index);
        mListView = (ListView) view.findViewById(R.id.pay_card_list_view);

        mCtripTitleView.setTitleText(mTitleStr);//设置标题
        mListView.setAdapter(mChoiceAdapter);

        itemHeight = (int)PayResourcesUtil.INSTANCE.getDimension(R.dimen.DP_50);
        itemTitleHeight = (int)PayResourcesUtil.INSTANCE.getDimension(R.dimen.DP_30);
        mListView.setOnItemClickListener(itemClickListener);
        mIndexLayout.setOnTouchListener(indexTouchListener);

        initTopLayout();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded every time the fragment resumes, not just on first display.
        prepareData();
    }

    protected void prepareData()
    {
        // The read runs off the main thread, and the three init steps are posted back to the UI
        // thread because they touch views; if the fragment has lost its activity by then, none of
        // them run.
        ThreadUtils.runOnIOThread(() -> {
            readDataFromDB();
            final Activity activity = getActivity();
            if(activity!=null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPageData();
                        initIndexLayout();
                        initListLayout();
                    }
                });
            }
        });
    }

    //处理点击具体item
    protected abstract void processItemClick(T itemBean);

    //读取数据
    protected abstract void readDataFromDB();

    //初始化数据
    protected abstract void initPageData();

    //初始化list
    protected abstract void initListLayout();

    protected abstract void initTypeData();

    //初始化顶部布局
    protected abstract void initTopLayout();

    protected abstract int getPosByTouchIndex(int pos);

    protected abstract void skipSearchPage();


    /*
     *List中具体Items
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The subclass handles the choice before the fragment is dismissed or the selection is
            // redrawn.
            processItemClick(data.get(position));
            if(mIsNeedDismiss) {
                dismissSelf();
            } else {
                currentModel = data.get(position);
                mChoiceAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 右侧字母表触摸滑动事件;
     */
    private View.OnTouchListener indexTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (indexData.size() > 0) {
                    int height = v.getHeight();
                    if (height <= 0) {
                        // Used when the strip has not been laid out yet and reports no height.
                        height = (int) getIndexLayoutHeight();
                    }
                    // Each label gets an equal slice of the strip; e.g. height 520 and 26 labels
                    // give 20 px per slot, so a touch at y 105 maps to slot 5. The clamping below
                    // keeps moves dragged above or below the strip on the first or last slot.
                    int pos = (int) (event.getY() / (height / indexData.size()));
                    if (pos >= indexData.size()) {
                        pos = indexData.size() - 1;
                    } else if (pos < 0) {
                        pos = 0;
                    }
                    // Converts the label slot into a list row; a negative result is clamped to the
                    // first row.
                    pos = getPosByTouchIndex(pos);
                    if (pos < 0) {
                        pos = 0;
                    }
                    mListView.setSelection(pos);
                }
            }

            // Returning true for every event keeps the strip receiving the MOVE events of a drag.
            return true;
        }
    };

    /*
     *生成字母表
     */
    protected void initIndexLayout() {
        // Height 0 with weight 1 splits the strip equally among the labels, the same equal slices
        // the touch handler assumes.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1.0F);

        // Clearing first stops labels from stacking up, since this runs on each resume and on
        // every refreshLayout.
        mIndexLayout.removeAllViews();
        if (indexData.size() > 0 && getActivity() != null) {
            TextView tv;
            for (int i = 0, count = indexData.size(); i < count; i++) {
                tv = new TextView(getActivity());
                tv.setText(indexData.get(i));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#515c68"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayResourcesUtil.INSTANCE.getDimension(R.dimen.text_size_city_list_index));
                tv.setLayoutParams(params);
                mIndexLayout.addView(tv);
            }
        }
    }

    public void setOnChoiceListener(ChoiceListener<T> lis) {
        listener = lis;
    }

    public interface ChoiceListener<T> {
        public void onChoiceListener(T data);
    }

    /**
     * Estimates the strip height as window height minus status bar, title bar and one or two 50dp
     * top rows; e.g. window 1920, status bar 60, title 132 and one row of 150 give 1578.
     */
    private float getIndexLayoutHeight() {
        int rowCount = 1;
        if (mTopLayoutType ==  TOP_LAYOUT_SEARCH_SWITCH)
            rowCount = 2;
        return DeviceUtil.getWindowHeight() - ResoucesUtils.getStatusBarHeight() -
                PayResourcesUtil.INSTANCE.getDimension(R.dimen.titlePreferredHeightNoShadow)
                -rowCount* PayResourcesUtil.INSTANCE.getDimension(R.dimen.DP_50) ;
    }

    /**
     * Rebuilds the page from the current data on the caller's thread without reading again, then
     * scrolls back to the first row.
     */
    protected void refreshLayout()
    {
        initPageData();
        initIndexLayout();
        initListLayout();
        mListView.setSelection(0);
    }

    /**
     * Notifies the cancel listener if one is set; returning false leaves the back key to its
     * normal handling.
     */
    @Override
    public boolean consumeKeyBackEvent() {
        if(mOnCancelListener != null) {
            mOnCancelListener.onCancel();
        }
        return false;
    }

    public interface SearchPageItemClickListener<T>{
        public void searchPageItemClick(T item);
    }

    public interface OnCancelListener{
        void onCancel();
    }
}
