/*
 * Shows a loading dialog with a rotating SVG icon, a tip line and a sub-tip line. It is configured
 * from the serialized dialog builder in its arguments. onCreate reads the tag, the main and sub
 * text, and the BlockClick flag. onCreateView finds the views, tints and starts the icon when a
 * context exists, and shows each text line only when its text is non-empty. Closing through
 * dismiss or dismissSelf sets the ThreadStateManager state for the tag to cancel, and the dialog
 * closes when the request it listens to succeeds, fails or is cancelled.
 */
package ctrip.android.pay.foundation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.StringUtil;

public class CtripProcessDialogFragmentV6 extends CtripBaseDialogFragmentV2 implements
		BaseServerInterface {

	/**
	 * This is a copy of the dialog tag, used as the key for the cancel marking.
	 */
	public String mBussinessCode;

	private TextView tipText,subTipText;
	private boolean blockClickEvent = true;
    private SVGImageView animationSVGImg;

	/**
	 * onCreate expects a CtripDialogExchangeModelBuilder under "CtripHDBaseDialogFragment" in a
	 * non-null Bundle.
	 */
	public static CtripProcessDialogFragmentV6 getInstance(Bundle bundle) {
		CtripProcessDialogFragmentV6 fragment = new CtripProcessDialogFragmentV6();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingProcessDialog);
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) arguments
					.getSerializable("CtripHDBaseDialogFragment")).creat();
			if (model != null) {
				mDialogTag = model.getTag();
				mBussinessCode = model.getTag();
				mContentTxt = model.getDialogContext();
				// The sub text comes from the same model and feeds the second tip line.
				msubContentTxt = model.getDialogSubContext();
			}
			// A missing BlockClick entry means the dialog blocks.
			blockClickEvent = arguments.getBoolean("BlockClick", true);
		}
		// A non-blocking dialog gets STYLE_NO_INPUT, so its window takes no touches or focus.
		if (!blockClickEvent) {
			setStyle(DialogFragment.STYLE_NO_INPUT, R.style.LoadingProcessDialog);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mContextView = inflater.inflate(R.layout.common_process_load_data_layout_v6, container, false);
		tipText = (TextView) mContextView.findViewById(R.id.pay_tip_text);
		subTipText = (TextView) mContextView.findViewById(R.id.pay_sub_tip_text);
        // Without a context, the icon is neither looked up, tinted nor animated.
        Context context = getContext();
        if (context != null) {
            animationSVGImg = (SVGImageView) mContextView.findViewById(R.id.pay_animation_svg_image);
            // The paint colour is set before the SVG source is loaded.
            animationSVGImg.setSvgPaintColor(PayResourcesUtil.INSTANCE.getColor(R.color.color_fdfdfd));
            animationSVGImg.setSvgSrc(R.raw.pay_take_spend_stage_loading, context);
            startAnimation(context);
        }
		// Each tip line is set to VISIBLE only when its text is non-empty; otherwise it keeps its
		// layout visibility.
		if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
			tipText.setText(mContentTxt);
			tipText.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.emptyOrNull(msubContentTxt.toString())) {
			subTipText.setText(msubContentTxt);
			subTipText.setVisibility(View.VISIBLE);
		}
		// Background taps go to mSpaceClickListener unless BlockClick is false, in which case the
		// listener and clickability are removed.
		mContextView.setOnClickListener(mSpaceClickListener);
		if (!blockClickEvent){
			mContextView.setOnClickListener(null);
			mContextView.setClickable(false);
		}

		return mContextView;
	}

    /**
     * This uses animationSVGImg, so it must run after onCreateView has found that view. It loads
     * an endless rotation from resources and makes the icon visible; a null context does nothing.
     */
    public void startAnimation(Context context){
	    if(context != null){
            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.pay_foundation_progress_anim_rotate_always);
            animationSVGImg.startAnimation(rotate);
            animationSVGImg.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void dismiss() {
		// An empty tag skips the cancel marking, but the dialog still closes.
		if (!StringUtil.emptyOrNull(mBussinessCode)) {
			ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
		}
		super.dismiss();
	}

	@Override
	public void dismissSelf() {
		if (!StringUtil.emptyOrNull(mBussinessCode)) {
			ThreadStateManager.setThreadState(mBussinessCode, ThreadStateEnum.cancel);
		}
		super.dismissSelf();
	}

	@Override
	public void bussinessStar(SenderResultModel resultModel) {

	}

	/**
	 * Success, failure and cancellation of the request all close the dialog and mark the tag as
	 * cancelled.
	 */
	@Override
	public void bussinessSuccess(String businessType, ResponseModel responseModel, boolean isValid) {
		dismissSelf();
	}

	@Override
	public void bussinessFail(String businessType, ResponseModel responseModel, boolean isValid) {
		dismissSelf();
	}

	@Override
	public void bussinessCancel(String businessType, ResponseModel responseModel) {
        dismissSelf();
	}

}
