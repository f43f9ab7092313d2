/*
 * Hosts the editor's action panels and slides them open or closed by animating their height. Only
 * the clip tab has a panel: it is created on first use, kept in mClipView and reused afterwards.
 * Each open or close call fetches the panel, refreshes it with the config and player controller
 * from setData, then runs a 350 ms height animation. The registered listener hears when opening
 * starts and when opening or closing ends. The panel's own close and confirm buttons feed back
 * into the close animation.
 */
package ctrip.base.ui.videoeditorv2.acitons;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorConfig;
import ctrip.base.ui.videoeditorv2.acitons.clip.CTMultipleVideoEditorClipView;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorTabModel;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.foundation.util.DeviceUtil;

/**
 * 操作区域容器
 */
public class CTMultipleVideoEditorActionsContainer extends FrameLayout {
    /**
     * Receives open and close progress events; it may be null, and then no callbacks fire and the
     * range slider is not hidden after closing.
     */
    private OnActionViewListener mListener;

    private CTMultipleVideoEditorConfig mConfig;
    private EditorPlayerController mPlayerController;

    /**
     * Lazily created clip panel, reused on every later open or close.
     */
    private CTMultipleVideoEditorClipView mClipView;

    public CTMultipleVideoEditorActionsContainer(Context context) {
        this(context,null);
    }

    public CTMultipleVideoEditorActionsContainer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CTMultipleVideoEditorActionsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        removeAllViews();
        mClipView = null;
        setClickable(true);
    }


    /**
     * Call this before the first open: the stored values are handed to the panel on every lookup,
     * so a later call takes effect on the next open or close.
     */
    public void setData(CTMultipleVideoEditorConfig config, EditorPlayerController playerController) {
        this.mConfig = config;
        this.mPlayerController = playerController;
    }

    /**
     * Returns null for any tab other than CLIP, which makes the animation call do nothing.
     */
    private View getActionView(CTMultipleVideoEditorTabModel tabModel){
        if(tabModel == CTMultipleVideoEditorTabModel.CLIP){
            if(mClipView == null){
                mClipView = new CTMultipleVideoEditorClipView(getContext());
                // Full height at first; the first animation frame replaces this with a computed
                // pixel height.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.TOP;
                addView(mClipView,layoutParams);
                // Both buttons close the panel the same way; neither button is told apart here.
                mClipView.setBottomMenuClickListener(new CTMultipleVideoEditorClipView.OnClipBottomMenuClickListener() {
                    @Override
                    public void onBottomCloseBtnClick() {
                        startViewPopAnimal(tabModel,false);
                    }

                    @Override
                    public void onBottomConfirmBtnClick() {
                        startViewPopAnimal(tabModel,false);
                    }
                });
            }
            mClipView.setData(mConfig, mPlayerController);
            return mClipView;
        }
        return null;
    }

    /**
     * Target open height in pixels, converted from 235 dp for CLIP and 0 for every other tab.
     */
    private int getViewHeight(CTMultipleVideoEditorTabModel tabModel){
        int h = 0;
        if(tabModel == CTMultipleVideoEditorTabModel.CLIP){
            h = DeviceUtil.getPixelFromDip(235);
        }
        return h;
    }

    public void startViewPopAnimal(CTMultipleVideoEditorTabModel tabModel,boolean open){
        View currentView = getActionView(tabModel);
        if(currentView == null){
            return;
        }
        // Opening grows toward the fixed target height, while closing shrinks from whatever height
        // the panel has now, so a half-open panel closes from its current size.
        int finalVewHeight = open ? getViewHeight(tabModel) : currentView.getHeight();

        if(mListener != null && open){
            mListener.onActionViewOpenStart();
        }

        // The fraction runs 0→1 when opening and 1→0 when closing, and it scales the target
        // height.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(open? 0 : 1f, open ? 1f : 0);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
                // Truncates to whole pixels; for example, a 705 px target at v = 0.5 gives 352.
                layoutParams.height = (int) (finalVewHeight * v);
                currentView.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the exact final height so truncation on the last frame cannot leave it a
                // pixel off.
                ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
                layoutParams.height = open ? finalVewHeight : 0;
                currentView.setLayoutParams(layoutParams);
                if(mListener != null){
                    if(!open){
                        mListener.onActionViewCloseEnd();
                        // Runs only inside the listener check, so with no listener the slider
                        // stays as it was.
                        if(mClipView != null){
                            mClipView.hideRangeSlider();
                        }
                    }else{
                        mListener.onActionViewOpenEnd();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();

    }

    /**
     * Open start fires before the animation begins; open end and close end fire after the final
     * height is set.
     */
    public interface OnActionViewListener{
        void onActionViewOpenStart();
        void onActionViewOpenEnd();
        void onActionViewCloseEnd();
    }

    public void setOnActionViewListener(OnActionViewListener listener){
        this.mListener = listener;
    }
}
