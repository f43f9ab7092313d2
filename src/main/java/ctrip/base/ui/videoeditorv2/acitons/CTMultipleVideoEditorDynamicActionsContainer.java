/*
 * Hosts a panel area shared by the editor tabs; it builds a clip widget or a sticker-range widget
 * the first time each is needed and slides it open or closed by animating its height.
 * startViewPopAnimal is the one entry point. It picks or creates the widget through createView,
 * notifies the OnActionViewListener, then runs a 300 ms ValueAnimator that scales the widget's
 * height between 0 and the widget's full height. The flags isAnimation, isDisplayState and
 * isPreDisplayState are shared with the widgets through their listener callbacks, so a widget can
 * ask whether the panel is open. setData should come before the first widget is built, because
 * creation binds the player and config stored there.
 */
package ctrip.base.ui.videoeditorv2.acitons;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorConfig;
import ctrip.base.ui.videoeditorv2.acitons.clip.CTMultipleVideoEditorClipWidget;
import ctrip.base.ui.videoeditorv2.acitons.clip.OnClipBottomMenuClickListener;
import ctrip.base.ui.videoeditorv2.acitons.sticker.CTMultipleVideoEditorStickerRangeWidget;
import ctrip.base.ui.videoeditorv2.acitons.sticker.OnStickerRangeEventListener;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorTabModel;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;

/**
 * 视频编辑中不同tab共用的显示操作区域
 */
public class CTMultipleVideoEditorDynamicActionsContainer extends FrameLayout {

    /**
     * Receives the open-start, open-end and close-end events from startViewPopAnimal; it may stay
     * null, in which case those events are skipped.
     */
    private OnActionViewListener mListener;

    private CTMultipleVideoEditorClipWidget mClipWidget;

    private CTMultipleVideoEditorStickerRangeWidget mStickerRangeWidget;

    private IDynamicHeightWidget mCurrentDynamicHeightWidget;

    private EditorPlayerController mPlayerController;

    private CTMultipleVideoEditorConfig mConfig;

    /**
     * True while an animation runs; startViewPopAnimal drops any request made in that window
     * instead of queuing it.
     */
    private boolean isAnimation = false;

    /**
     * Updated only in onAnimationEnd, so it holds the finished state; both widgets read it through
     * isDynamicActionsDisplay.
     */
    private boolean isDisplayState = false;

    /**
     * Updated as soon as an animation is set up, so it holds the target state while the animation
     * is still running; the sticker widget reads it through isDynamicActionsPreDisplay.
     */
    private boolean isPreDisplayState = false;

    public CTMultipleVideoEditorDynamicActionsContainer(@NonNull Context context) {
        this(context, null);
    }

    public CTMultipleVideoEditorDynamicActionsContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTMultipleVideoEditorDynamicActionsContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        removeAllViews();
        mCurrentDynamicHeightWidget = null;
        // A clickable FrameLayout consumes touches that land on it, so they do not reach views
        // beneath the panel.
        setClickable(true);
    }

    /**
     * 首次添加对应的tab操作区view
     * @param isShow 是否是弹出动画，false则为收起动画
     */
    private IDynamicHeightWidget createView(CTMultipleVideoEditorTabModel tabModel ,boolean isShow) {
        // Only CLIP and STICKER have widgets; for any other tab, the current widget is returned
        // unchanged, which is null before the first creation.
        if (tabModel == CTMultipleVideoEditorTabModel.CLIP) {
            createClipWidget(tabModel);
            mCurrentDynamicHeightWidget = mClipWidget;
        } else if (tabModel == CTMultipleVideoEditorTabModel.STICKER) {
            createStickerRangeWidget(tabModel);
            mCurrentDynamicHeightWidget = mStickerRangeWidget;
        }
        return mCurrentDynamicHeightWidget;
    }

    /**
     * 创建剪切widget
     */
    private CTMultipleVideoEditorClipWidget createClipWidget(CTMultipleVideoEditorTabModel tabModel) {
        // Built once and then reused, so bindPlayer and setData run only on the first call; values
        // passed to setData later do not reach an existing widget.
        if (mClipWidget == null) {
            mClipWidget = new CTMultipleVideoEditorClipWidget(getContext());
            mClipWidget.bindPlayer(mPlayerController);
            mClipWidget.setData(mConfig);

            //添加到容器
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            addView(mClipWidget, layoutParams);
            // Both close and confirm collapse the panel by animating with isShow false.
            mClipWidget.setBottomMenuClickListener(new OnClipBottomMenuClickListener() {
                @Override
                public void onBottomCloseBtnClick() {
                    //点击关闭则需收起剪切区域
                    startViewPopAnimal(tabModel,false);
                }

                @Override
                public void onBottomConfirmBtnClick() {
                    //点击完成也需收起剪切区域
                    startViewPopAnimal(tabModel,false);
                }

                @Override
                public boolean isDynamicActionsDisplay() {
                    return isDisplayState;
                }
            });

        }

        return mClipWidget;
    }


    /**
     * 创建贴纸拖动区域的widget
     */
    public CTMultipleVideoEditorStickerRangeWidget createStickerRangeWidget(CTMultipleVideoEditorTabModel tabModel) {
        if (mStickerRangeWidget == null) {
            mStickerRangeWidget = new CTMultipleVideoEditorStickerRangeWidget(getContext());

            //添加到容器
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            addView(mStickerRangeWidget, layoutParams);

            // Unlike the clip widget, this one receives only the player and no config.
            mStickerRangeWidget.bindPlayer(mPlayerController);
            mStickerRangeWidget.setOnStickerRangeBottomMenuClickListener(new OnStickerRangeEventListener() {
                @Override
                public void onBottomCloseBtnClick() {
                    //关闭也需收起拖动区域
                    startViewPopAnimal(tabModel, false);
                }

                @Override
                public void onBottomConfirmBtnClick() {
                    //点击完成也需收起区域
                    startViewPopAnimal(tabModel, false);
                }

                // doShow lets the sticker widget ask for the panel to open; the clip widget's
                // listener only closes it.
                @Override
                public void doShow() {
                    //弹出区域
                    startViewPopAnimal(tabModel, true);
                }

                @Override
                public boolean isDynamicActionsDisplay() {
                    return isDisplayState;
                }

                @Override
                public boolean isDynamicActionsPreDisplay() {
                    return isPreDisplayState;
                }
            });

        }
        return mStickerRangeWidget;
    }

    /**
     * @param isShow 是否是弹出动画，false则为收起动画
     */
    public IDynamicHeightWidget startViewPopAnimal(CTMultipleVideoEditorTabModel tabModel, boolean isShow) {

        // A call made during a running animation has no effect and returns null, so callers must
        // treat null as "nothing started".
        if (isAnimation) {
            return null;
        }
        //如果是弹出动画并且当前是展示状态，则直接返回
        if (isShow && isDisplayState) {
            return null;
        }

        IDynamicHeightWidget dynamicHeightWidget = createView(tabModel,isShow);
        if (dynamicHeightWidget == null) {
            return null;
        }
        //弹出动画，需要在弹出动画点击后及时回调
        if(isShow){
            //通知actionviewlistener
            if (mListener != null) {
                mListener.onActionViewOpenStart();
            }
            dynamicHeightWidget.onOpenStart();
        }

        // The target height is read once. For example, with 600 px and an animated value of 0.5,
        // the height is set to 300.
        int finalVewHeight = dynamicHeightWidget.getViewHeight();
        isPreDisplayState = isShow;

        // The animation runs from 0 to 1 when opening and from 1 to 0 when closing, so one update
        // listener scales the height in both directions.
        ValueAnimator animal = ValueAnimator.ofFloat(isShow ? 0 : 1f, isShow ? 1f : 0);
        animal.setDuration(300);
        animal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dynamicHeightWidget.setLayoutParamsHeight((int) (finalVewHeight * value));
            }
        });
        // The widget learns the target state before the animation starts, not when it ends.
        dynamicHeightWidget.setShowing(isShow);
        isAnimation = true;
        //开始启动动画
        animal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束
                isDisplayState = isShow; //更新显示隐藏状态
                // Sets the exact final height, since the last update frame was cast to int.
                dynamicHeightWidget.setLayoutParamsHeight(isShow ? finalVewHeight : 0);
                if (mListener != null) {
                    // onOpenEnd sits inside the listener check and the close branch, so the widget
                    // gets it only on close and only when a listener is registered.
                    if (!isShow) {
                        //收起
                        mListener.onActionViewCloseEnd();
                        dynamicHeightWidget.onOpenEnd();
                    } else {
                        //打开
                        mListener.onActionViewOpenEnd();
                    }
                }
                dynamicHeightWidget.whenAnimationUpdate(isShow, true);
                // Cleared last, so a new request made from within the callbacks above is still
                // rejected.
                isAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animal.start();

        return dynamicHeightWidget;
    }

    /**
     * 初始化数据
     */
    public void setData(CTMultipleVideoEditorConfig config, EditorPlayerController playerController) {
        // Only stored here; widgets that already exist keep what they were given when they were
        // created.
        this.mConfig = config;
        this.mPlayerController = playerController;
    }

    public void setOnActionViewListener(OnActionViewListener listener) {
        this.mListener = listener;
    }

    /**
     * 收起-弹出动画事件
     */
    public interface OnActionViewListener {
        void onActionViewOpenStart();
        void onActionViewOpenEnd();
        void onActionViewCloseEnd();
    }

}
