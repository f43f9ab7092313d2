/*
 * Holds one VideoStickerRangeSlider per sticker as stacked FrameLayout children, so a child added
 * later draws over earlier ones. Sliders are found by reference identity of their bound
 * StickerItemModel, scanning children in order and skipping children that are not sliders. A click
 * on a slider toggles its edit state through this container and then reports it to the
 * EventListener. Entering edit state turns every other slider off and moves the chosen one to the
 * end, so it is drawn on top. Batch methods walk all sliders to clear edit state, save show times
 * or collect those covering a progress value.
 */
package ctrip.base.ui.videoeditorv2.acitons.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理多个 {@link VideoStickerRangeSlider} 容器
 * <p>
 *    记：
 *        1.添加操作 - 新添加的VideoStickerRangeSlider添加至容器末端
 *        2.编辑操作 - 某个 {@link VideoStickerRangeSlider} 被编辑后，将其移动至容器末端，保证zIndex为最大
 */
public class VideoStickerRangeSliderContainer extends FrameLayout {

    /**
     * Optional; clicks still change edit state when none is set.
     */
    private EventListener mEventListener;

    public VideoStickerRangeSliderContainer(Context context) {
        super(context);
        init();
    }

    public VideoStickerRangeSliderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerRangeSliderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }


    /**
     * 添加RangeSliderView
     *
     * @param videoStickerRangeSlider slider
     */
    public void addRangeSliderItemView(final VideoStickerRangeSlider videoStickerRangeSlider) {
        addView(videoStickerRangeSlider);
        // The listener captures this slider, so a click toggles it by its own model: it either
        // leaves edit state, or enters it and so clears all other sliders, before the
        // EventListener hears of it.
        videoStickerRangeSlider.setOnContentClickListener(new VideoStickerRangeSlider.OnContentClickListener() {
            @Override
            public void onContentClick() {
                if (videoStickerRangeSlider.isEditStatus()) {
                    cancelRangeSliderEditState(videoStickerRangeSlider.getStickerItemModel());
                    if (mEventListener != null) {
                        mEventListener.onClickCancelRangeSliderEditState(videoStickerRangeSlider.getStickerItemModel());
                    }
                } else {
                    setRangeSliderShowEditState(videoStickerRangeSlider.getStickerItemModel());
                    if (mEventListener != null) {
                        mEventListener.onClickSetRangeSliderEditState(videoStickerRangeSlider);
                    }
                }

            }
        });
    }

    /**
     * 从容器中移除某个VideoStickerRangeSlider
     *
     * @param stickerItemModel
     */
    public void removeRangeSliderByStickerItemModel(StickerItemModel stickerItemModel) {
        // Only the first slider bound to this model is removed; an unknown model is ignored.
        VideoStickerRangeSlider videoStickerRangeSlider = findRangeSliderByStickerItemModel(stickerItemModel);
        if (videoStickerRangeSlider != null) {
            removeView(videoStickerRangeSlider);
        }
    }


    /**
     * 取消某个VideoStickerRangeSlider的编辑状态
     *
     * @param stickerItemModel
     */
    public void cancelRangeSliderEditState(StickerItemModel stickerItemModel) {
        // Only the first matching slider is affected; a model with no slider is ignored.
        VideoStickerRangeSlider videoStickerRangeSlider = findRangeSliderByStickerItemModel(stickerItemModel);
        if (videoStickerRangeSlider != null) {
            videoStickerRangeSlider.setEditStatus(false);
        }
    }

    /**
     * 移除所有 {@link VideoStickerRangeSlider}
     */
    public void removeAllRangeSliders() {
        // Removes every child, whether it is a slider or not.
        removeAllViews();
    }

    /**
     * 取消所有VideoStickerRangeSliders的编辑状态
     */
    public void cancelAllRangeSliderEditState() {
        // setEditStatus itself skips sliders that are already out of edit state.
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                ((VideoStickerRangeSlider) childAt).setEditStatus(false);
            }
        }
    }

    /**
     * 获取container 中所有  RangeSlider
     */
    public List<VideoStickerRangeSlider> getAllRangeSlider() {
        // Builds a new list on each call, in child (drawing) order; changing the list does not
        // change the container.
        List<VideoStickerRangeSlider> list = new ArrayList<>();
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                list.add(((VideoStickerRangeSlider) childAt));
            }
        }
        return list;
    }

    /**
     * 选择性显示某个VideoStickerRangeSlider编辑状态
     *
     * @param stickerItemModel
     */
    public void setRangeSliderShowEditState(StickerItemModel stickerItemModel) {
        // Set only when the matching slider is not already the last child, so a slider already on
        // top is not re-added.
        VideoStickerRangeSlider videoStickerRangeSlider = null;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                // Matching sliders enter edit state and every other slider leaves it, so
                // afterwards only sliders bound to this model can be in edit state.
                if (stickerItemModel == ((VideoStickerRangeSlider) childAt).getStickerItemModel()) {
                    ((VideoStickerRangeSlider) childAt).setEditStatus(true);
                    // 更改指定View ZIndex 至最顶层
                    if (i != childCount - 1) {
                        videoStickerRangeSlider = (VideoStickerRangeSlider) childAt;
                    }
                } else {
                    ((VideoStickerRangeSlider) childAt).setEditStatus(false);
                }
            }
        }
        // Reordering waits until after the loop so the child indices being walked do not shift;
        // removing and re-adding puts the slider last, drawing it on top.
        if (videoStickerRangeSlider != null) {
            removeView(videoStickerRangeSlider);
            addView(videoStickerRangeSlider);
        }
    }


    /**
     * Returns the first slider whose model is the same object, or null; a null argument matches a
     * slider with no model bound.
     */
    public VideoStickerRangeSlider findRangeSliderByStickerItemModel(StickerItemModel stickerItemModel) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                if (stickerItemModel == ((VideoStickerRangeSlider) childAt).getStickerItemModel()) {
                    return (VideoStickerRangeSlider) childAt;
                }
            }
        }
        return null;
    }

    /**
     * Collects the models of sliders whose start and end fractions include the given progress,
     * with both ends inclusive; e.g. 0.25 matches a slider spanning 0.25 to 0.75.
     */
    public List<StickerItemModel> findStickerItemModelListByProgress(float stickerPinProgress) {
        List<StickerItemModel> stickerModelList = new ArrayList<>();
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                VideoStickerRangeSlider slider = (VideoStickerRangeSlider) childAt;
                if (stickerPinProgress >= slider.getLeftRelativePosition() && stickerPinProgress <= slider.getRightRelativePosition()) {
                    stickerModelList.add(slider.getStickerItemModel());
                }
            }
        }
        return stickerModelList;
    }

    /**
     * 保存所有sticker 显示时间
     */
    public void saveAllRangeSliderShowTime(long startSeqTime, long totalSeqTime) {
        // Both arguments are forwarded as the min and max clamp bounds of saveStickerShowTime, so
        // clamping happens only when the second is greater than the first.
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt instanceof VideoStickerRangeSlider) {
                VideoStickerRangeSlider slider = (VideoStickerRangeSlider) childAt;
                slider.saveStickerShowTime(startSeqTime, totalSeqTime);
            }
        }
    }


    /**
     * 事件监听
     */
    public interface EventListener {
        // RangeWidget是否正在显示
        boolean isRangeWidgetShowing();

        // 点击非编辑状态的 RangeSlider,准备进入编辑状态时回调
        void onClickSetRangeSliderEditState(VideoStickerRangeSlider videoStickerRangeSlider);

        // 点击编辑状态的 RangeSlider,准备退出编辑状态时回调
        void onClickCancelRangeSliderEditState(StickerItemModel stickerItemModel);
    }


    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }
}
