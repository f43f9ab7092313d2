/*
 * Shows a two-button confirmation dialog. onCreate copies the tag, title, message, optional
 * sub-message, button labels and gravity from a serialized builder in the arguments, and
 * onCreateView fills the layout from them. Each button logs a code, runs its callback and
 * dismisses the dialog. It then passes the tag to the target fragment, or else the host activity,
 * when that implements CtripHandleDialogFragmentEvent.
 */
package ctrip.common.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.common.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 双按钮操作弹窗
 *
 */
public class CtripHandleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
	// 标题
	private TextView mDlgTitle;
	// 内容
	private TextView mDlgContent;
	// 副提示
	private TextView subContentTextView;
	// 左右按钮
	private TextView mBtnLeft, mRightBtn;

	private CtripDialogType mOldDialogTag;
	private String mOldTag;

	private android.view.View.OnClickListener mExcuitePositiveListener,
			mExcuiteNegativeListener;

	/**
	 * The bundle must hold the builder under the key CtripHDBaseDialogFragment for onCreate to
	 * pick it up.
	 */
	public static CtripHandleInfoDialogFragmentV2 getInstance(Bundle extras) {
		CtripHandleInfoDialogFragmentV2 frag = new CtripHandleInfoDialogFragmentV2();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The arguments hold a builder, not the model, so the model is rebuilt on every
			// onCreate, including after the fragment is recreated.
			CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) (getArguments()
					.getSerializable("CtripHDBaseDialogFragment"))).creat();
			if (model != null) {
				mDialogTag = model.getTag();
				mOldTag = model.getOldTag();
				mOldDialogTag = model.getOldCtripDialogType();
				mTitleTxt = model.getDialogTitle();
				mPositiveBtnTxt = model.getPostiveText();
				mNegativeBtnTxt = model.getNegativeText();
				mContentTxt = model.getDialogContext();
				msubContentTxt = model.getDialogSubContext();
				gravity = model.getGravity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mBaseView = inflater.inflate(
				R.layout.common_dialog_excute_layout, container,
				false);
		// A click on the root view goes to the inherited mSpaceClickListener.
		mBaseView.setOnClickListener(mSpaceClickListener);
		
		mDlgTitle = (TextView) mBaseView.findViewById(R.id.titel_text);
		mDlgContent = (TextView) mBaseView.findViewById(R.id.content_text);
		subContentTextView = (TextView) mBaseView.findViewById(R.id.subContent_text);
		// The sub-message view starts hidden and is shown only when a non-empty sub-message was
		// supplied.
		subContentTextView.setVisibility(View.GONE);
		if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
			mDlgContent.setText(mContentTxt);
			// A gravity of -1 keeps the layout's own alignment.
			if (gravity != -1) {
				mDlgContent.setGravity(gravity);
			}
			// Content containing the fixed exit phrase is restyled with text_22_666666_sdw, which
			// needs a live activity as its context.
			if (getActivity() != null && mContentTxt.toString().contains("确认退出")) {
				mDlgContent.setTextAppearance(getActivity(), R.style.text_22_666666_sdw);
			}
		}
		if(msubContentTxt != null && StringUtil.isNotEmpty(msubContentTxt.toString())){
			subContentTextView.setText(msubContentTxt);
			subContentTextView.setVisibility(View.VISIBLE);
		}
		mBtnLeft = (TextView) mBaseView.findViewById(R.id.lef_btn);
		mRightBtn = (TextView) mBaseView.findViewById(R.id.right_btn);

		// The title shows only if it has text and mHasTitle is set; otherwise the title view keeps
		// its visibility from the layout.
		if (!StringUtil.emptyOrNull(mTitleTxt.toString()) && mHasTitle) {
			mDlgTitle.setVisibility(View.VISIBLE);
			mDlgTitle.setText(mTitleTxt);
		}

		// 按钮点击事件
		mExcuitePositiveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.logCode("c_confirm");
				// The target fragment and activity are read before dismissSelf, so the dispatch
				// below uses the references held before dismissal.
				Fragment parentFrang = getTargetFragment();
				FragmentActivity parentActivity = getActivity();
				// Exceptions from the callback are caught and printed, so dismissal and the event
				// dispatch still run.
				try {
					if (positiveClickCallBack != null) {
						positiveClickCallBack.callBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissSelf();
				// Only one receiver is notified: the target fragment takes precedence over the
				// activity when both implement the interface.
				if (parentFrang != null && parentFrang instanceof CtripHandleDialogFragmentEvent) {
					((CtripHandleDialogFragmentEvent) parentFrang)
							.onPositiveBtnClick(mDialogTag);
				} else if (parentActivity != null && parentActivity instanceof CtripHandleDialogFragmentEvent) {
					((CtripHandleDialogFragmentEvent) parentActivity)
							.onPositiveBtnClick(mDialogTag);
				}
			}
		};
		mExcuiteNegativeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.logCode("c_exit_cancel");
				try {
					if (negativeClickCallBack != null) {
						negativeClickCallBack.callBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Fragment parentFrang = getTargetFragment();
				FragmentActivity parentActivity = getActivity();
				dismissSelf();
				if (parentFrang != null && parentFrang instanceof CtripHandleDialogFragmentEvent) {
					((CtripHandleDialogFragmentEvent) parentFrang)
							.onNegtiveBtnClick(mDialogTag);
				} else if (parentActivity != null && parentActivity instanceof CtripHandleDialogFragmentEvent) {
					((CtripHandleDialogFragmentEvent) parentActivity)
							.onNegtiveBtnClick(mDialogTag);
				}
			}
		};
		// An empty positive label falls back to R.string.ok on the right button, and an empty
		// negative label below falls back to R.string.cancel on the left.
		if (!StringUtil.emptyOrNull(mPositiveBtnTxt.toString())) {
			mRightBtn.setText(mPositiveBtnTxt);
		} else {
			mRightBtn.setText(R.string.ok);
		}
		mRightBtn.setOnClickListener(mExcuitePositiveListener);
		mRightBtn.setBackgroundResource(R.drawable.common_btn_dialog_selector);
		if (!StringUtil.emptyOrNull(mNegativeBtnTxt.toString())) {
			mBtnLeft.setText(mNegativeBtnTxt);
		} else {
			mBtnLeft.setText(R.string.cancel);
		}
		
		mBtnLeft.setOnClickListener(mExcuiteNegativeListener);
		mBtnLeft.setBackgroundResource(R.drawable.common_btn_dialog_selector);
		return mBaseView;
	}

}
