/*
 * Lets the user pick the time span during which one sticker is shown, by placing and sizing this
 * view over the video's frame strip. The strip's padding, width, start time and duration come from
 * the bound widget. The view's position is its leftMargin and its size is its layout width; every
 * time value is derived from those two, measured from the strip start with one thumb width taken
 * off at each end. Dragging the drag handle moves the whole view through onTouchEvent and onMove,
 * while thumb drags reported by the inner RangeSlider resize it through onDrag; releasing a thumb
 * writes the span into the sticker's view. bindWidget must come before setEditStatus(true), any
 * drag and any release, because those paths read the widget.
 */
package ctrip.base.ui.videoeditorv2.acitons.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.CTImageEditEditStickerV2View;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.videoeditorv2.acitons.clip.slider.RangeSlider;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 贴纸显示时间范围滑动条
 * Sticker Range Slider selects the show time of a sticker,
 * description of range slider, please see {@link RangeSlider}
 */
public class VideoStickerRangeSlider extends FrameLayout implements RangeSlider.OnRangeChangeListener, View.OnClickListener {

    /**
     * Shortest selectable span in milliseconds, compared against duration times the highlight
     * fraction; onDrag refuses to shrink the span once it is at or below this.
     */
    private final long mMinTime = 1000; // min time of slider

    private CTMultipleVideoEditorStickerRangeWidget mVideoEditorStickerRangeWidget;
    private RangeSlider mRangeSlider;
    private View mDragView;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private StickerItemModel mStickerItemModel;

    /**
     * Pixels added on every side of the drag handle's hit rectangle; init sets it to 15dp, e.g. 45
     * px at a density of 3.
     */
    private int mExtendTouchSlop = 0; //扩展的触摸范围，往外扩展 To extend the scope of touch, expand outwards
    /**
     * Raw (screen) X of the previous touch event, so each ACTION_MOVE yields only the movement
     * since the last event.
     */
    private int mLastX; // Last X-axis coordinates

    /**
     * Gates touches, drags and title updates; while false, the thumbs, the handle and the time
     * labels are hidden.
     */
    private boolean mIsEditStatus;      // 是否是编辑状态 is sticker view in edit status show this view


    private OnContentClickListener mOnContentClickListener;


    public VideoStickerRangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoStickerRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerRangeSlider(Context context) {
        super(context);
        init();
    }

    private void init() {
        mExtendTouchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_sticker_slider_view, this, true);
        mDragView = findViewById(R.id.sticker_drag_view);
        mRangeSlider = findViewById(R.id.sticker_rangeslider);
        mStartTimeTv = findViewById(R.id.sticker_start_time_tv);
        mEndTimeTv = findViewById(R.id.sticker_end_time_tv);
        // The inner slider reports thumb drags and releases back to this view, and its clicks go
        // to onClick.
        mRangeSlider.setRangeChangeListener(this);
        mRangeSlider.setOnClickListener(this);
        // Forced to true first because setEditStatus ignores a call that does not change the
        // state; the following false call then really applies the unselected look.
        mIsEditStatus = true;
        setEditStatus(false);
    }


    public void setEditStatus(boolean isEditStatus) {
        if (isEditStatus == mIsEditStatus) {//不能重复设置
            return;
        }
        mIsEditStatus = isEditStatus; //save status
        if (mIsEditStatus) {
            // -1 makes refreshSelectTimeTitle use the current view width; this path needs the
            // widget to be bound.
            refreshSelectTimeTitle(-1);
            mRangeSlider.setThumbViewVisibility(true);
            mRangeSlider.setContentBg(getResources().getDrawable(R.drawable.common_mul_video_editor_sticker_range_slider_selected_bg));
            mDragView.setVisibility(VISIBLE);
            mStartTimeTv.setVisibility(VISIBLE);
            mEndTimeTv.setVisibility(VISIBLE);
        } else {
            mRangeSlider.setThumbViewVisibility(false);
            mRangeSlider.setContentBg(getResources().getDrawable(R.drawable.common_mul_video_editor_sticker_range_slider_unselected_bg));
            mDragView.setVisibility(INVISIBLE);
            mStartTimeTv.setVisibility(INVISIBLE);
            mEndTimeTv.setVisibility(INVISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only move the view while it is enabled and in edit state; returning false
        // otherwise leaves the event to the views beneath.
        if (!isEnabled() || !mIsEditStatus) {
            return false;
        }
        boolean isHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Raw coordinates are used for the drag delta because the view itself moves with
                // every margin change, which would shift event.getX() along with it.
                mLastX = (int) event.getRawX();
                // Only a press on the enlarged drag handle claims the gesture: returning true on
                // ACTION_DOWN is what makes the later MOVE and UP events arrive here, and the
                // parent is told not to intercept them, for example for scrolling.
                if (inInTarget(mDragView, x, y)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isHandled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                float dx = rawX - mLastX;
                LogUtil.d("ACTION_MOVE " + dx);
                onMove(dx);
                mLastX = rawX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return isHandled;
    }

    /**
     * Tests whether a point in this view's coordinates lies inside the child's bounds grown by
     * mExtendTouchSlop on every side; e.g. a handle spanning x 100 to 140 with a 45 px slop
     * accepts x from 55 to 185.
     */
    private boolean inInTarget(View mEditView, int x, int y) {
        Rect rect = new Rect();
        mEditView.getHitRect(rect);
        rect.left = rect.left - mExtendTouchSlop;
        rect.right = rect.right + mExtendTouchSlop;
        rect.top = rect.top - mExtendTouchSlop;
        rect.bottom = rect.bottom + mExtendTouchSlop;
        return rect.contains(x, y);
    }


    /**
     * ---------------------------------------------------implement of RangeSlider.----------------------------------------------
     **/


    @Override
    public void onKeyDown(RangeSlider.ThumbType isLeft) {
    }

    @Override
    public void onKeyUp(RangeSlider.ThumbType isLeft, float xLeft, float xRight) {
        // The span is saved with min and max both 0, so saveStickerShowTime does no clamping; the
        // title then shows either the minimum-length hint or the selected length.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveStickerShowTime(0, 0);
                mVideoEditorStickerRangeWidget.refreshStickerVisibilityStateByScrollProgress();
                // E.g. a 10000 ms video with a highlight fraction of 0.1 gives exactly 1000 ms,
                // which already counts as the minimum.
                if ((mVideoEditorStickerRangeWidget.getDuration() * getHeightlightFloat()) <= mMinTime) {
                    setMinTimeTitle();
                } else {
                    refreshSelectTimeTitle(-1);
                }
            }
        });
    }

    @Override
    public boolean onDrag(RangeSlider.ThumbType type, float leftPinIndex, float rightPinIndex, float distance) {
        if (!mIsEditStatus) {
            return false;
        }
        LogUtil.d("onDragonDrag type = " + type.toString() + " leftPinIndex = " + leftPinIndex + " rightPinIndex = " + rightPinIndex + " distance=" + distance);

        // For the left thumb the second argument is the signed movement. A negative value moves
        // left and is refused once the content's left edge would reach the strip start. A value of
        // zero or more shrinks the span and is refused while the current length is already at or
        // under mMinTime.
        if (type == RangeSlider.ThumbType.LEFT) {
            if (leftPinIndex < 0) {
                // 极限情况控制
                if ((getLeftDragDistance() + leftPinIndex) <= 0) {
                    return false;
                }

            } else {
                // 极限情况控制
                float highlightWidth = mVideoEditorStickerRangeWidget.getDuration() * getHeightlightFloat();
                if (highlightWidth <= mMinTime) {
                    setMinTimeTitle();
                    return false;
                }
            }
            // The left thumb changes width and margin together, shifting the view by the movement;
            // e.g. margin 100 with arguments -20 and 300 gives width 320 at margin 80.
            int width = (int) (rightPinIndex - leftPinIndex);
            setSelfWidth(width);
            setMarginLeft(getMarginLeft() + (int) leftPinIndex);
            refreshSelectTimeTitle(width);
        } else {
            // For the right thumb the same argument is the movement. A positive value grows the
            // span and is refused once the content's right edge would reach the strip end;
            // otherwise shrinking is refused at the minimum length.
            if (leftPinIndex > 0) {
                // 极限情况控制
                if ((getRightDragDistance() + leftPinIndex) >= 0) {
                    return false;
                }
            } else {
                // 极限情况控制
                float highlightWidth = mVideoEditorStickerRangeWidget.getDuration() * getHeightlightFloat();
                if (highlightWidth <= mMinTime) {
                    setMinTimeTitle();
                    return false;
                }
            }
            // Only the width changes here, so the margin and left edge stay where they are; e.g.
            // arguments 20 and 300 give width 320.
            int width = (int) (rightPinIndex + leftPinIndex);
            setSelfWidth(width);
            refreshSelectTimeTitle(width);
        }
        return false;
    }

    /**
     * Moves the whole view by distance pixels through its left margin, keeping the content between
     * the strip's two ends. A step that would reach an end is dropped entirely rather than
     * shortened, so the view can stop short of that end.
     */
    private void onMove(float distance) {
        if (!mIsEditStatus) {
            return;
        }
        // 向右滑
        if (distance > 0) {
            // 极限情况控制
            if ((getRightDragDistance() + distance) >= 0) {
                return;
            }
        } else if (distance < 0) {
            // 向左滑
            // 极限情况控制
            if ((getLeftDragDistance() + distance) <= 0) {
                return;
            }
        }
        setMarginLeft(getMarginLeft() + (int) distance);
    }

    /**
     * slider View控件距离VideoEditorStickerRangeWidget控件的距离
     *
     * @return XOffset
     **/
    private int getLeftDragDistance() {
        // Offset of the content's left edge, just past the left thumb, from the strip start; e.g.
        // margin 40, strip padding 60 and thumb width 20 give 0, meaning the content lines up with
        // the strip start.
        return getMarginLeft() - mVideoEditorStickerRangeWidget.getFrameListParentPaddingLeft() + RangeSlider.THUMB_WIDTH;
    }

    /**
     * @return XOffset
     **/
    private int getRightDragDistance() {
        // Offset of the content's right edge, just before the right thumb, from the strip end; it
        // is negative while inside, e.g. left offset 250, view width 540, thumb width 20 and strip
        // width 1000 give -250.
        return getLeftDragDistance() + getWidth() - RangeSlider.THUMB_WIDTH * 2 - mVideoEditorStickerRangeWidget.getFrameListRVWidth();
    }


    public void setSelfWidth(int width) {

        // Does nothing while the view has no layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            setLayoutParams(layoutParams);
        }
    }

    public void setMarginLeft(int left) {
        // Unlike setSelfWidth, this assumes the params exist and are FrameLayout params; otherwise
        // the cast or the field write throws.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.leftMargin = left;
        setLayoutParams(layoutParams);
    }

    public int getMarginLeft() {
        return ((LayoutParams) getLayoutParams()).leftMargin;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the inner slider reach the content listener, which the container uses to
        // toggle edit state.
        if (mRangeSlider == v) {
            if (mOnContentClickListener != null) {
                mOnContentClickListener.onContentClick();
            }
        }
    }

    /**
     * ---------------------------------------------------getter and setter.----------------------------------------------
     **/


    /**
     * 进度百分比：左边对于整个RV长度距离,取值范围为 [0,1]
     *
     * @return 比例
     */
    public float getLeftRelativePosition() {
        // Start fraction of the strip: the absolute left offset divided by the strip width, e.g.
        // 250 / 1000 = 0.25.
        return ((float) Math.abs(getLeftDragDistance())) / mVideoEditorStickerRangeWidget.getFrameListRVWidth();
    }


    /**
     * 进度百分比：右边对于整个RV长度距离,取值范围为 [0,1]
     *
     * @return 比例
     */
    public float getRightRelativePosition() {
        // End fraction: 1 minus the absolute right offset divided by the strip width, e.g. an
        // offset of -250 on a 1000 px strip gives 0.75.
        return 1 - ((float) Math.abs(getRightDragDistance())) / mVideoEditorStickerRangeWidget.getFrameListRVWidth();
    }


    /**
     * 被选中部分对整个RV长度距离,取值范围为 [0,1]
     *
     * @return 比例
     */
    private float getHeightlightFloat() {
        // Length fraction: the view width minus both thumbs, divided by the strip width, e.g. (540
        // - 40) / 1000 = 0.5; multiplied by the duration this gives the selected time.
        return ((float) (getWidth() - (RangeSlider.THUMB_WIDTH * 2))) / mVideoEditorStickerRangeWidget.getFrameListRVWidth();
    }

    /**
     * 选中部分对应内容的时长
     */
    public void refreshSelectTimeTitle(int width) {
        // The argument only decides whether anything is shown (a positive width, or -1 for the
        // current width). The title and both labels are computed from the current width and
        // margin; e.g. 10000 ms with fractions 0.25, 0.75 and 0.5 shows 2500, 7500 and a 5000 ms
        // length.
        int measureWidth = width == -1 ? getWidth() : width;
        if (mIsEditStatus && measureWidth > 0) {
            mVideoEditorStickerRangeWidget.setTitleTv("已选取贴纸持续时长" + MultipleVideoEditorUtil.formatTimeToSecond((long) (mVideoEditorStickerRangeWidget.getDuration() * getHeightlightFloat())));
            mStartTimeTv.setText(MultipleVideoEditorUtil.formatTime((long) (mVideoEditorStickerRangeWidget.getDuration() * getLeftRelativePosition())));
            mEndTimeTv.setText(MultipleVideoEditorUtil.formatTime((long) (mVideoEditorStickerRangeWidget.getDuration() * getRightRelativePosition())));
        }
    }

    /**
     * 显示贴纸最短持续时长提示
     */
    private void setMinTimeTitle() {
        SpannableStringBuilder sb = new SpannableStringBuilder("贴纸最短持续时长1.0s");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4DAAF8"));
        // Colours the last four characters, the "1.0s" part.
        sb.setSpan(span, sb.length() - 4, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mVideoEditorStickerRangeWidget.setTitleTv(sb);
    }

    /**
     * sticker显示的时间，max > min 时限制在 [min, max] 内
     */
    public void saveStickerShowTime(long min, long max) {
        // Times are absolute: the widget's start time plus the duration times each fraction. E.g.
        // start 2000, duration 10000 and fractions 0.25 and 0.75 give 4500 and 9500; with min 5000
        // and max 9000 they become 5000 and 9000.
        long startSeqTime = mVideoEditorStickerRangeWidget.getStartTime();
        long totalSeqTime = mVideoEditorStickerRangeWidget.getDuration();
        StickerItemModel stickerItemModel = getStickerItemModel();
        // Nothing is saved when no model is bound or the model has no sticker view.
        if (stickerItemModel != null && stickerItemModel.innerGetAttribute().getStickerV2View() != null) {
            CTImageEditEditStickerV2View stickerItem = stickerItemModel.innerGetAttribute().getStickerV2View();
            long start = (long) (startSeqTime + (totalSeqTime * getLeftRelativePosition()));
            long end = (long) (startSeqTime + (totalSeqTime * getRightRelativePosition()));
            if (max > min) {
                start = start < min ? min : start;
                end = end > max ? max : end;
            }
            stickerItem.setStartTime(start);
            stickerItem.setEndTime(end);
        }
    }

    /**
     * Links the slider to the sticker it times; the container finds sliders by comparing this
     * reference.
     */
    public void bindStickerItemModel(StickerItemModel mStickerItemModel) {
        this.mStickerItemModel = mStickerItemModel;
    }

    /**
     * Supplies the strip geometry, start time and duration, and receives the title text; nearly
     * every other method reads it.
     */
    public void bindWidget(CTMultipleVideoEditorStickerRangeWidget mVideoEditorStickerRangeWidget) {
        this.mVideoEditorStickerRangeWidget = mVideoEditorStickerRangeWidget;
    }

    public StickerItemModel getStickerItemModel() {
        return mStickerItemModel;
    }

    public boolean isEditStatus() {
        return mIsEditStatus;
    }


    /**
     * Called when the inner slider is clicked.
     */
    public interface OnContentClickListener {
        void onContentClick();
    }

    public void setOnContentClickListener(OnContentClickListener mOnContentClickListener) {
        this.mOnContentClickListener = mOnContentClickListener;
    }
}
