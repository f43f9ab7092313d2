/*
 * Shows a single-button information dialog. onCreate reads the tag, title, message, button label
 * and gravity from the builder in the arguments, and onCreateView fills the layout. A button click
 * logs a code, dismisses the dialog and runs the direct callbacks. It then reports the tag to the
 * target fragment, or else the activity, when that implements CtripSingleDialogFragmentCallBack.
 */
package ctrip.common.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.common.R;
import ctrip.foundation.util.LogUtil;

/**
 * 信息提醒一个按钮弹窗
 *
 */
public class CtripSingleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
	// 标题
	private TextView mDlgTitle;
	// 内容，信息提醒、警告
	private TextView mDlgContent;
	// 信息提醒 按钮
	private TextView mDlgButton;

	/**
	 * Expects the builder stored under the key CtripHDBaseDialogFragment in the bundle.
	 */
	public static CtripSingleInfoDialogFragmentV2 getInstance(Bundle extras) {
		CtripSingleInfoDialogFragmentV2 frag = new CtripSingleInfoDialogFragmentV2();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) (getArguments()
					.getSerializable("CtripHDBaseDialogFragment"))).creat();
			if (model != null) {
				mDialogTag = model.getTag();
				mTitleTxt = model.getDialogTitle();
				mSingleBtnTxt = model.getSingleText();
				mContentTxt = model.getDialogContext();
				gravity = model.getGravity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mBaseView = inflater.inflate(
				R.layout.common_dialog_error_layout, container, false);
		mBaseView.setOnClickListener(mSpaceClickListener);

		mDlgTitle = (TextView) mBaseView.findViewById(R.id.titel_text);
		// The title shows only when it has text and mHasTitle is set.
		if (!TextUtils.isEmpty(mTitleTxt)&& mHasTitle) {
			mDlgTitle.setVisibility(View.VISIBLE);
			mDlgTitle.setText(mTitleTxt);
		}
		mDlgContent = (TextView) mBaseView.findViewById(R.id.content_text);
		if (!TextUtils.isEmpty(mContentTxt)) {
			mDlgContent.setText(mContentTxt);
			// Gravity is applied whenever there is content, whatever its value.
			mDlgContent.setGravity(gravity);
		}

		mDlgButton = (TextView) mBaseView.findViewById(R.id.single_btn);
		mDlgButton.setClickable(true);
		// An empty label keeps the button text from the layout.
		if (!TextUtils.isEmpty(mSingleBtnTxt)) {
			mDlgButton.setText(mSingleBtnTxt);
		}
		mDlgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.logCode("c_confirm");
				// The receivers are captured before dismissSelf is called.
				Fragment parentFrag = getTargetFragment();
				FragmentActivity parentActivity = getActivity();
				dismissSelf();
				// Both callbacks share one try block, so an exception from singleClickCallBack
				// skips containerSingleCallBack, but the fragment or activity below is still
				// notified.
				try {
					if (singleClickCallBack != null) {
						singleClickCallBack.callBack();
					}
					if (containerSingleCallBack != null) {
						containerSingleCallBack.onSingleBtnClick(mDialogTag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The target fragment takes precedence; the activity is notified only when the
				// fragment is absent or does not implement the interface.
				if (parentFrag != null && parentFrag instanceof CtripSingleDialogFragmentCallBack) {
					((CtripSingleDialogFragmentCallBack)parentFrag).onSingleBtnClick(mDialogTag);
				} else if (parentActivity != null && parentActivity instanceof CtripSingleDialogFragmentCallBack) {
					((CtripSingleDialogFragmentCallBack) parentActivity)
							.onSingleBtnClick(mDialogTag);
				}
			}
		});
		return mBaseView;
	}

}
