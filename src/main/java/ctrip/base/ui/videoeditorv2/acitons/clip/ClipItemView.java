/*
 * One video asset in the clip strip. It hosts a horizontal ClipRecyclerView of frame cells and
 * converts between pixels and video time. This view's width is the visible window; the recycler is
 * shifted left with setX, so getDistanceLeft (the negated x) is the trimmed start in pixels. Times
 * scale linearly: pixels ÷ recycler width × videoLength. initData supplies the asset that
 * resetViewPosition and the time getters read, and refreshFrameList feeds the frames to the
 * adapter.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorClipDataModel;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.foundation.util.LogUtil;

import java.util.List;

public class ClipItemView extends FrameLayout {

    private ClipRecyclerView mRecyclerView;
    private ClipFrameListAdapter mFrameListAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private CTMultipleVideoEditorAssetItem mAssetItem;

    public ClipItemView(@NonNull Context context) {
        this(context, null);
    }

    public ClipItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_clip_view_item_layout, this, true);
        mRecyclerView = (ClipRecyclerView) findViewById(R.id.video_clip_list_rv);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Keeps the recycler out of nested scrolling with its parents.
        mRecyclerView.setNestedScrollingEnabled(false);

        mFrameListAdapter = new ClipFrameListAdapter(this);
        mRecyclerView.setAdapter(mFrameListAdapter);

    }

    public void setOnItemClickListener(ClipFrameListAdapter.OnItemClickListener listener) {
        mFrameListAdapter.setOnItemClickListener(listener);
    }

    /**
     * 重置位置，即整个使用range去设置其leftMargin和width
     */
    public void resetViewPosition() {
        // Nothing changes when there is no asset, no clip data, or no cut time.
        if (mAssetItem == null) {
            return;
        }
        CTMultipleVideoEditorClipDataModel clipDataModel = mAssetItem.getClipData();
        if (clipDataModel != null) {
            //通过改变本身左边距和自身的宽来实现
            long videoDuration = mAssetItem.innerAttribute().videoLength;
            //如果设置有裁剪时间
            if (clipDataModel.hasCutTime()) {
                //计算左边距和自身宽度
                int recyclerViewWidth = getRecyclerViewWidth();
                // Example: videoLength 10000, recycler 1000 px wide, start 2000, end 7000 gives
                // startX 200 and endX 300, so the view becomes 500 px wide and the recycler is
                // moved to x = -200.
                float startX = clipDataModel.getStartTime() / (float) videoDuration * recyclerViewWidth;
                float endX = (videoDuration - clipDataModel.getEndTime()) / (float) videoDuration * recyclerViewWidth;

                // The parent must be a LinearLayout, or this cast throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                layoutParams.width = (int) (recyclerViewWidth - startX - endX);

                //父容器X,即左边距
                mRecyclerView.setX(-startX);
                //宽度自适应
                setLayoutParams(layoutParams);
            }
        }
    }

    public float setRecyclerViewX(float targetX) {
        // Moves the recycler left by targetX from where it is now and returns the new x. For
        // example, x -200 with targetX 50 becomes -250, so the start distance grows from 200 to
        // 250 px.
        float setXValue = mRecyclerView.getX() - targetX;
        LogUtil.d("setRecyclerViewX1 leftX " + targetX + " mRecyclerView.getX= " + mRecyclerView.getX() + " x = " + setXValue);
        mRecyclerView.setX(setXValue);
        return setXValue;
    }

    /**
     * 移动后是否超过左边范围
     */
    public boolean isOverLeftMaxSize(float targetX) {
        float setDistance = mRecyclerView.getX() - targetX;
        LogUtil.d("setRecyclerViewX2 isOverLeftMaxSize leftX " + targetX + " mRecyclerView.getX " + mRecyclerView.getX() + " x = " + setDistance);
        // True when the move would leave x at 0 or above, which puts the recycler's left edge past
        // the window's left. For example, x -30 with targetX -40 gives 10.
        return setDistance >= 0;
    }

    public boolean isOverRightMaxSize(int clipItemViewWidth) {
        float rightDistance = getDistanceRight(clipItemViewWidth);
        // The right edge is reached when no recycler pixels remain beyond the window.
        return rightDistance <= 0;
    }

    public float getDistanceLeft() {
        return -mRecyclerView.getX();
    }

    public float getDistanceRight(float clipItemViewWidth) {
        // For example, a 1000 px recycler with 200 px cut on the left and a 500 px window leaves
        // 300 px on the right.
        return getRecyclerViewWidth() - getDistanceLeft() - clipItemViewWidth;
    }

    public int getRecyclerViewWidth() {
        return mRecyclerView.getWidth();
    }

    public long getStartTime() {
        // Converts the left offset to time; for example, 200 ÷ 1000 × 10000 = 2000.
        return (long) (getDistanceLeft() / (float) getRecyclerViewWidth() * getVideoLength());
    }

    /**
     * Takes a window width from the caller, so the end time can be worked out for a rectangle
     * other than this view's current width.
     */
    public long getEndTime(int rectWidth) {
        return (long) ((getDistanceLeft() + rectWidth) / (float) getRecyclerViewWidth() * getVideoLength());
    }

    public long getEndTime() {
        return (long) ((getDistanceLeft() + getWidth()) / (float) getRecyclerViewWidth() * getVideoLength());
    }
    private long getVideoLength() {
        return mAssetItem.innerAttribute().videoLength;
    }

    /**
     * Replaces the asset's clip data with a new model and moves nothing; resetViewPosition is what
     * applies clip data to the layout.
     */
    public void setVideoCutTime(long startTime, long endTime) {
        if(mAssetItem == null){
            return;
        }
        CTMultipleVideoEditorClipDataModel clipData = new CTMultipleVideoEditorClipDataModel();
        clipData.setStartTime(startTime);
        clipData.setEndTime(endTime);
        mAssetItem.setClipData(clipData);
    }


    /**
     * 重新刷新视图
     */
    public void refreshFrameList(List<FrameItem> frameList) {
        mFrameListAdapter.setDataList(frameList);
        mFrameListAdapter.notifyDataSetChanged();
    }

    public void refreshFrameRange(int firstVisibleItemPosition, int count, List<FrameItem> dataList) {
        // Fills thumbnails in place, without notifying the adapter.
        mRecyclerView.refreshFrameRange(firstVisibleItemPosition, count, dataList);
    }

    /**
     * 初始化视图数据填充
     */
    public void initData(CTMultipleVideoEditorAssetItem assetItem) {
        // Only stores the asset; no layout or frame refresh happens here.
        this.mAssetItem = assetItem;
    }
}
