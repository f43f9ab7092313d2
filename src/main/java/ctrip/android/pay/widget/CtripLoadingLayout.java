/*
 * Overlay whose two children, a centred spinner and a centred retry text, are switched by the SOTP
 * request callbacks: start shows the spinner, success and cancel hide it, and failure swaps it for
 * the retry text. The frame itself stays visible only while one of the two children is visible.
 * Each callback forwards its outcome to the listener when one is set. A tap on the retry text only
 * runs the click listener set through setRefreashClickListener; nothing in this class restarts the
 * request.
 */
package ctrip.android.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

/**
 * Covers a pay page while its SOTP request runs: a spinner while loading, a tap-to-retry text
 * when it failed; the outcome is handed to the CtripLoadingCallBackListener.
 */
public class CtripLoadingLayout extends FrameLayout implements BaseServerInterface {

    private final ProgressBar progressBar;
    private final TextView errorView;
    private CtripLoadingCallBackListener callBackListener;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both children share one centred slot; the show methods hide one whenever they show the
        // other, so the two never appear together.
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText("加载失败，点击重试");
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        // Starts fully hidden; nothing appears until bussinessStar, showProcess or showError is
        // called.
        setVisibility(GONE);
    }

    public void setCallBackListener(CtripLoadingCallBackListener listener) {
        callBackListener = listener;
    }

    /**
     * The handler sits on the error text only, so it can fire only while the failure state is
     * shown.
     */
    public void setRefreashClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void showProcess() {
        setVisibility(VISIBLE);
        // Hides any earlier error first, so a retry replaces the failure text with the spinner.
        errorView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void removeProcess() {
        progressBar.setVisibility(GONE);
        // Keeps the frame up while the error text still shows, so calling this after showError
        // does not hide the failure.
        if (errorView.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    public void showError() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
        // Mirror of removeProcess: the frame stays up while the spinner is still running.
        if (progressBar.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void bussinessStar(SenderResultModel resultModel) {
        showProcess();
    }

    @Override
    public void bussinessSuccess(String businessType, ResponseModel responseModel, boolean isValid) {
        removeProcess();
        if (callBackListener != null) {
            callBackListener.businessSuccess(businessType, responseModel, isValid);
        }
    }

    @Override
    public void bussinessFail(String businessType, ResponseModel responseModel, boolean isValid) {
        // The error stays shown until hideError or the next showProcess; removeProcess alone does
        // not clear it.
        showError();
        if (callBackListener != null) {
            callBackListener.businessFail(businessType, responseModel, isValid);
        }
    }

    @Override
    public void bussinessCancel(String businessType, ResponseModel responseModel) {
        // Cancel is handled like success for the view: the spinner goes, and the frame hides
        // unless an error is still shown.
        removeProcess();
        if (callBackListener != null) {
            callBackListener.businessCancel(businessType, responseModel);
        }
    }
}
