/*
 * A crop menu with a row of scale-type option icons plus close, confirm and reset buttons. Every
 * click goes through one handler and on to a ClipMenuListener. setData rebuilds the option row and
 * shows the current choice at full opacity and the rest at half. Tapping a different option
 * reselects it and notifies the listener. The last selected type is kept in currSelectedScaleType
 * and passed to onConfirmClick.
 */
package ctrip.business.pic.edit.clip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;

public class CTImageClipMenuView extends FrameLayout implements View.OnClickListener {
    private LinearLayout optionsContainer;
    private View closeBtn;
    private IconFontView confirmBtn;
    private View resetBtn;

    private ClipMenuListener mListener;
    /**
     * Updated only by setColorState with a non-null type; it stays null until some option has been
     * marked selected.
     */
    private CTImageClipScaleType currSelectedScaleType;

    public CTImageClipMenuView(Context context) {
        super(context);
        initView();
    }

    public CTImageClipMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTImageClipMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot true, so the returned view is this menu itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_clip_menu_view, this, true);
        optionsContainer = view.findViewById(R.id.mult_images_clip_options_container);
        closeBtn = view.findViewById(R.id.mult_images_clip_close);
        confirmBtn = view.findViewById(R.id.mult_images_clip_confirm);
        resetBtn = view.findViewById(R.id.mult_images_clip_reset_btn);

        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
    }

    /**
     * Clears earlier options first, so repeated calls do not stack rows; optionTypes must be
     * non-null. Each type becomes a 32dp icon centred in a FrameLayout with weight 1, so the
     * options share the row width equally.
     */
    public void setData(ArrayList<CTImageClipScaleType> optionTypes, CTImageClipScaleType currScaleType) {
        optionsContainer.removeAllViews();
        for (CTImageClipScaleType type : optionTypes) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(type.getIconRes());
            // If currScaleType is null or not in the list, every icon is dimmed and
            // currSelectedScaleType keeps its previous value.
            if (currScaleType != null && currScaleType == type) {
                setColorState(imageView, type);
            } else {
                setColorState(imageView, null);
            }
            // The tag carries the type, which onClick and setSelected read back.
            imageView.setTag(type);
            imageView.setOnClickListener(this);
            FrameLayout.LayoutParams imageViewLp = new FrameLayout.LayoutParams(
                    DeviceUtil.getPixelFromDip(32),
                    DeviceUtil.getPixelFromDip(32)
            );
            imageViewLp.gravity = Gravity.CENTER;
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.addView(imageView, imageViewLp);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layoutParams.weight = 1;
            optionsContainer.addView(frameLayout, layoutParams);
        }
    }

    /**
     * Relies on the structure setData builds: each child is a FrameLayout whose first child is the
     * tagged icon.
     */
    private void setSelected(CTImageClipScaleType type) {
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) optionsContainer.getChildAt(i);
            ImageView imageView = (ImageView) frameLayout.getChildAt(0);
            CTImageClipScaleType tag = (CTImageClipScaleType) imageView.getTag();
            if (tag != null && tag == type) {
                setColorState(imageView, tag);
            } else {
                setColorState(imageView, null);
            }
        }
    }

    /**
     * A non-null type also records the selection; null only dims the icon.
     */
    private void setColorState(ImageView imageView, CTImageClipScaleType tag) {
        if (tag != null) {
            currSelectedScaleType = tag;
            imageView.setAlpha(1f);
        } else {
            imageView.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, and any other ImageView tagged with a type is treated
        // as an option.
        if (v == closeBtn) {
            if (mListener != null) {
                mListener.onCloseClick();
            }
        } else if (v == confirmBtn) {
            if (mListener != null) {
                mListener.onConfirmClick(currSelectedScaleType);
            }
        } else if (v == resetBtn) {
            if (mListener != null) {
                mListener.onRestClick();
            }
        } else if (v instanceof ImageView && v.getTag() instanceof CTImageClipScaleType) {
            CTImageClipScaleType tag = (CTImageClipScaleType) v.getTag();
            // Tapping the already selected option does nothing, so the listener hears only actual
            // changes.
            if (tag != null && tag != currSelectedScaleType) {
                setSelected(tag);
                if (mListener != null) {
                    mListener.onClipOptionClick(tag);
                }
            }
        }
    }

    public void setClipMenuListener(ClipMenuListener listener) {
        this.mListener = listener;
    }

    /**
     * onRestClick fires when the reset button is clicked.
     */
    public interface ClipMenuListener {
        void onCloseClick();

        void onConfirmClick(CTImageClipScaleType type);

        void onRestClick();

        void onClipOptionClick(CTImageClipScaleType type);
    }
}
