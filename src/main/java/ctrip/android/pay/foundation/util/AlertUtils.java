/*
 * Helpers that show pay dialogs through four routes. The first builds a CtripDialogExchangeModel
 * and a callback container and hands both to CtripDialogManager with a fragment manager. The
 * second builds a CtripUIDialog directly on the activity, the third a PayCtripUIDialog carrying a
 * business code, and the fourth a PayUIDialog for a column of buttons. Most overloads only fill in
 * defaults and forward to one full version per route. The routes that build a view on an activity
 * return without showing anything when that activity is null or finishing.
 */
package ctrip.android.pay.foundation.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.pay.foundation.listener.MultipleBtClickListener;
import ctrip.android.pay.foundation.view.PayCtripUIDialog;
import ctrip.android.pay.foundation.view.PayUIDialog;
import ctrip.android.pay.foundation.viewmodel.PayUIDialogConfigModel;
import ctrip.android.pay.foundation.view.PayCtripUIDialogConfig;
import ctrip.common.view.dialog.CtripDialogCallBackContainer;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;

@ProguardKeep
public class AlertUtils {

    /**
     * Single-button error dialog that only closes.
     */
    public static void showErrorInfo(FragmentActivity activity, String content, String btnTxt, String businessCode) {
        // With a null callback, the container's single-click handler is never set.
        showErrorInfo(activity, content, btnTxt, businessCode, null);
    }

    /**
     * 简单弹框显示单选
     *
     * @param content  弹框内容
     * @param btnTxt   按钮文字
     * @param callback 回调
     */
    public static void showErrorInfo(FragmentActivity activity, String content, String btnTxt,String businessCode, final CtripDialogHandleEvent callback) {
        // No fragment, an empty title, no title row, and neither a space tap nor Back closes the
        // dialog.
        showErrorInfo(null, activity, "", content, btnTxt, false, false,businessCode, callback);
    }

    public static void showErrorInfo(Fragment fragment, String content, String btnTxt, String businessCode, final CtripDialogHandleEvent callback) {
        // fragment.getActivity() is called directly, so fragment must not be null. A detached
        // fragment passes a null activity, which the full version then replaces with the current
        // activity.
        showErrorInfo(fragment, fragment.getActivity(), "", content, btnTxt, false, false, businessCode, callback);
    }

    public static void showErrorInfo(Fragment fragment, FragmentActivity activity, String title, String content, String btnTxt, boolean carSpaceClose, boolean backClose, String businessCode, final CtripDialogHandleEvent callback) {
        // Forwards with titleShow false, so no title row is shown.
        showErrorInfo(fragment, activity, title, content, btnTxt, carSpaceClose, backClose, false, businessCode, callback);
    }

    public static void showErrorInfo(Fragment fragment, FragmentActivity activity, String title, String content, String btnTxt, boolean carSpaceClose, boolean backClose, boolean titleShow, String businessCode, final CtripDialogHandleEvent callback) {
        // With neither a fragment nor an activity, nothing is shown.
        if (fragment == null && activity == null) {
            return;
        }
        FragmentManager fragmentManager = null;
        // An attached fragment's activity wins over the activity argument. For example, fragment
        // on activity A with argument B gives A for both the manager and the call. A detached
        // fragment is dropped and the argument is kept.
        if(fragment != null){
            if (fragment.getActivity() != null) {
                activity = fragment.getActivity();
                fragmentManager = activity.getSupportFragmentManager();
            }else{
                fragment = null;
            }
        }
        if(activity != null){
            if(fragmentManager == null){
                fragmentManager = activity.getSupportFragmentManager();
            }
        }
        // As a last resort, the current foreground activity supplies the manager when it is a
        // FragmentActivity. The activity variable itself is not updated and may stay null.
        if (fragmentManager == null && FoundationContextHolder.getCurrentActivity() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) FoundationContextHolder.getCurrentActivity()).getSupportFragmentManager();
        }

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, businessCode).setDialogTitle(title)
                .setDialogContext(content).setSpaceable(carSpaceClose).setBackable(backClose).setHasTitle(titleShow);
        // A null or empty button text leaves the builder's own default single-button text.
        if (!StringUtil.emptyOrNull(btnTxt)) {
            builder = builder.setSingleText(btnTxt);
        }
        CtripDialogExchangeModel model = builder.creat();
        CtripDialogCallBackContainer callBackModel = new CtripDialogCallBackContainer();
        if (callback != null) {
            callBackModel.singleClickCallBack = callback;
        }
        CtripDialogManager.showDialogFragment(fragmentManager, model, callBackModel, fragment, activity);
    }

    /**
     * 执行弹框提示
     *
     * @param content              弹框内容
     * @param leftText             左侧文字
     * @param rightText            右侧文字
     * @param negativeClickCallBack 左侧点击事件
     * @param positiveClickCallBack 右侧点击事件
     */
    public static void showExcute(FragmentActivity activity, String content, String leftText, String rightText, String businessCode, final CtripDialogHandleEvent negativeClickCallBack, final CtripDialogHandleEvent positiveClickCallBack) {
        // Forwards with an empty title, and neither a space tap nor Back closes the dialog.
        showExcute(activity, "", content, leftText, rightText, businessCode, false, false, negativeClickCallBack, positiveClickCallBack);
    }

    /**
     * 执行弹框提示
     *
     * @param title    标题
     * @param content  弹框内容
     * @param leftText 左侧文字
     * @param rightText 右侧文字
     * @param leftTxt  左侧点击事件
     * @param rightTxt 右侧点击事件
     */
    public static void showExcute(FragmentActivity activity, String title, String content, String leftText, String rightText,
                                  String businessCode, boolean carSpaceClose, boolean backClose,
                                  CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt) {

        // Only a CtripBaseActivity shows the dialog; any other FragmentActivity, or null, returns
        // silently.
        if (activity instanceof CtripBaseActivity) {
            // leftText becomes the positive text and rightText the negative text. The callbacks
            // below follow the same pairing, so the left callback fires for the positive button.
            CtripDialogExchangeModel model = new CtripDialogExchangeModel
                    .CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, businessCode)
                    .setDialogTitle(title)
                    .setDialogContext(content)
                    .setPostiveText(leftText)
                    .setNegativeText(rightText)
                    .setSpaceable(carSpaceClose)
                    .setBackable(backClose)
                    .setStatusBarTransparent(true)
                    .creat();
            CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
            callBackContainer.positiveClickCallBack = leftTxt;
            callBackContainer.negativeClickCallBack = rightTxt;
            CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), model, callBackContainer, null, (CtripBaseActivity) activity);
        }
    }


    public static void showExcute(FragmentActivity activity, String title, String leftText, String rightText,
                                  CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt, boolean hasTitle, final String subTitle) {
        // No business code is given, so an empty one is passed on, and no highlight parameters are
        // passed.
        showCustomExcute(activity, title, leftText, rightText, leftTxt, rightTxt, hasTitle, subTitle, CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL, null, "");
    }

    public static void showExcute(FragmentActivity activity, String title, String leftText, String rightText,
                                  CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt, boolean hasTitle, final String subTitle, String businessCode) {
        showCustomExcute(activity, title, leftText, rightText, leftTxt, rightTxt, hasTitle, subTitle, CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL, null, businessCode);
    }

    public static void showSingleButtonExcute(FragmentActivity activity, String title, String confirmText,
                                              CtripDialogHandleEvent confirmClickListener) {

        // confirmText fills the primary button and the second button gets empty text and no
        // callback. With hasTitle false, the title argument becomes the dialog's only title line.
        showExcute(activity, title, confirmText, "", confirmClickListener, null, false, "", CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL);
    }

    public static void showSingleButtonWithTitle(FragmentActivity activity, String subTitle, String title, String confirmText,
                                                 CtripDialogHandleEvent confirmClickListener) {
        // With hasTitle true, subTitle becomes the dialog title and the title argument becomes the
        // body text beneath it.
        showExcute(activity, title, confirmText, "", confirmClickListener, null, true, subTitle, CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL);
    }

    public static void showExcute(FragmentActivity activity, String content, String leftText, String rightText,
                                  final CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt, final boolean hasTitle, final String subTitle,
                                   CtripUIDialogConfig.CtripUIDialogType ctripUIDialogType) {

        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CtripUIDialogConfig ctripUIDialogConfig =
                new CtripUIDialogConfig(ctripUIDialogType);
        // Without a title, content is used as the title line and no body text is set. With a
        // title, subTitle is the title and content is the body.
        if (!hasTitle) {
            ctripUIDialogConfig.setTitle(content);
        } else {
            ctripUIDialogConfig.setTitle(subTitle);
            ctripUIDialogConfig.setText(content);
        }
        // Left maps to the primary button and right to the first minor button.
        ctripUIDialogConfig.setPrimaryBtnText(leftText);
        ctripUIDialogConfig.setMinorBtn0Text(rightText);
        // A null callback is tolerated; that button's click then runs no caller code.
        ctripUIDialogConfig.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (leftTxt != null) {
                    leftTxt.callBack();
                }
            }
        });
        ctripUIDialogConfig.setMinorBtn0ClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (rightTxt != null) {
                    rightTxt.callBack();
                }
            }
        });

        // The dialog is built and shown on the activity directly, not through a fragment manager.
        CtripUIDialog ctripUIDialog = new CtripUIDialog(activity, ctripUIDialogConfig);
        ctripUIDialog.show();

    }

    public static void showCustomExcute(FragmentActivity activity, String title, String leftText, String rightText,
                                        final CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt, final boolean hasTitle,
                                        final String subTitle, CtripUIDialogConfig.CtripUIDialogType ctripUIDialogType, DialogParam params, String bussinessCode) {

        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // hasTitle true gives (title, subTitle) as title and content. hasTitle false gives ("",
        // title), so title moves into the content slot. The trailing arguments are no custom view,
        // close resource 0, show-close true and both colours -1, the same slots showCustomDialog
        // fills.
        PayCtripUIDialogConfig dialogConfig = new PayCtripUIDialogConfig(hasTitle ? title : "", hasTitle ? subTitle : title,
                leftText, rightText, new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (leftTxt != null) {
                    leftTxt.callBack();
                }
            }
        }, new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (rightTxt != null) {
                    rightTxt.callBack();
                }
            }
        }, null, 0, true,-1,-1);
        // The highlight text is applied only when params is given.
        if(params != null){
            dialogConfig.setHighlightText(params.highlightText);
        }
        // The business code goes to the dialog itself; this route does not use CtripDialogManager.
        PayCtripUIDialog dialog = new PayCtripUIDialog(activity, dialogConfig, bussinessCode);
        dialog.show();
    }

    public static PayCtripUIDialog showCustomDialog(FragmentActivity activity, CharSequence title, View customView, int closeResId, String leftText, String rightText,
                                         CtripDialogHandleEvent leftTxt, CtripDialogHandleEvent rightTxt, String content, boolean showClose, int leftTextColor, int rightTexColor, int bgResId) {

        // Returns null when nothing is shown, so callers must check before using the result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        PayCtripUIDialogConfig dialogConfig = new PayCtripUIDialogConfig(title, content
                , leftText, rightText, new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (leftTxt != null) {
                    leftTxt.callBack();
                }
            }
        }, new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (rightTxt != null) {
                    rightTxt.callBack();
                }
            }
        }, customView, closeResId, showClose,leftTextColor, rightTexColor);
        // The background resource is set even when it is -1, as the shorter overloads pass.
        dialogConfig.setDialogBackgroundRes(bgResId);
        // This route always passes an empty business code.
        PayCtripUIDialog dialog = new PayCtripUIDialog(activity, dialogConfig, "");
        dialog.show();
        return dialog;
    }

    public static void showCustomDialog(FragmentActivity activity, CharSequence title, View customView, int closeResId, String leftText, String rightText,
                                        CtripDialogHandleEvent leftTxt, CtripDialogHandleEvent rightTxt, String content, boolean showClose) {
        // Forwards -1 for both button colours and for the background.
        showCustomDialog(activity, title, customView, closeResId, leftText, rightText, leftTxt, rightTxt, content, showClose, -1, -1, -1);
    }

    /**
     * Two-button dialog shown over the fragment's activity (nothing once it is detached); the
     * title row shows only when titleShow is set.
     */
    public static void showExcute(Fragment fragment, String title, String content, String leftText, String rightText,
                                  String businessCode, boolean carSpaceClose, boolean backClose, boolean titleShow,
                                  CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback) {
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Unlike the activity overload, any FragmentActivity works here, no transparent status bar
        // is set, and the fragment is passed to the manager.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel
                .CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, businessCode)
                .setDialogTitle(title)
                .setDialogContext(content)
                .setPostiveText(leftText)
                .setNegativeText(rightText)
                .setSpaceable(carSpaceClose)
                .setBackable(backClose)
                .setHasTitle(titleShow)
                .creat();
        CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
        callBackContainer.positiveClickCallBack = leftCallback;
        callBackContainer.negativeClickCallBack = rightCallback;
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), model, callBackContainer, fragment, activity);
    }

    /**
     * Two-button dialog with the given title ("" for none); left and right callbacks may be null.
     */
    public static void showCustomDialog(FragmentActivity activity, CharSequence content, String leftText, String rightText,
                                        CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback, String title) {
        // A null content becomes "", and toString drops any styling spans. Because this forwards
        // to the CtripBaseActivity-only overload, other activities show nothing.
        showExcute(activity, title, content == null ? "" : content.toString(), leftText, rightText, "", false, false, leftCallback, rightCallback);
    }

    public static void showExcuteWithoutTitle(FragmentActivity activity, String content, String leftText, String rightText,
                                              String businessCode, CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback) {
        // Despite the name, this simply forwards to the overload that sets an empty title and
        // keeps the default space and Back behaviour.
        showExcute(activity, content, leftText, rightText, businessCode, leftCallback, rightCallback);
    }

    public static void showErrorInfoWithTitle(FragmentActivity activity, String title, String content, String btnText,
                                              String businessCode, CtripDialogHandleEvent callback) {
        // Forwards with titleShow true, so the title row is shown.
        showErrorInfo(null, activity, title, content, btnText, false, false, true, businessCode, callback);
    }

    /**
     * A pay dialog with a column of buttons, each with its text and colour (null keeps the default)
     * and an optional remark under it; the listener gets the position of the tapped button.
     */
    public static void showPayMultipleButtonDialog(FragmentActivity activity, String title, String content, int gravity,
                                                   List<? extends Pair<String, Integer>> buttons, List<String> remarks,
                                                   MultipleBtClickListener listener) {
        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The buttons are copied into a fresh list, so null buttons give an empty list and later
        // changes to the caller's list do not reach the dialog.
        List<Pair<String, Integer>> texts = new ArrayList<>();
        if (buttons != null) {
            texts.addAll(buttons);
        }
        PayUIDialogConfigModel.Builder builder = new PayUIDialogConfigModel.Builder()
                .setTitle(title)
                .setDialogStyle(0) // DialogButtonStyle.MULTIPLE
                .setContentText_2(content)
                .setContentGravity_2(gravity)
                .setMultipleBtTexts_2((List) texts)
                .setMultiplebtDisTexts_2(remarks == null ? null : new ArrayList<String>(remarks))
                .setMultipleClickListener(listener);
        new PayUIDialog(activity, builder.build()).show();
    }

    /**
     * The activity to show a dialog on: the current one when useCurrent is set (and there is
     * one), else the page's own, else the current one.
     */
    public static FragmentActivity getCurrentFragmentActivity(boolean useCurrent, FragmentActivity current, FragmentActivity pageActivity) {
        // For example, useCurrent true with current null falls through to pageActivity. useCurrent
        // false with pageActivity null returns current. When both are null, the result is null.
        if (useCurrent && current != null) {
            return current;
        }
        return pageActivity != null ? pageActivity : current;
    }

    /**
     * A pay dialog with title, text and one button. The text gravity is the layout's own.
     */
    public static void showPaySingleButtonDialog(FragmentActivity activity, String title, String content, String buttonText,
                                                 int gravity, CtripDialogHandleEvent callback) {
        // Only the right slot gets the button text and callback. The left text is empty, no custom
        // view or close button is used, and gravity is not passed on.
        showCustomDialog(activity, title, null, -1, "", buttonText, null, callback, content, false);
    }

    public static void showPayDialog(FragmentActivity activity, String title, String content, String leftText, String rightText,
                                     int gravity, CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback) {
        // Forwards -1 for both button colours.
        showPayDialog(activity, title, content, leftText, rightText, -1, -1, gravity, leftCallback, rightCallback);
    }

    /**
     * A pay dialog with title, text and two buttons in the given colours (-1 keeps the default).
     */
    public static void showPayDialog(FragmentActivity activity, String title, String content, String leftText, String rightText,
                                     int leftTextColor, int rightTextColor, int gravity,
                                     CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback) {
        // No custom view, no close button, and a background of -1; gravity is not passed on.
        showCustomDialog(activity, title, null, -1, leftText, rightText, leftCallback, rightCallback, content, false,
                leftTextColor, rightTextColor, -1);
    }

    /**
     * Two buttons as showExcute(activity, title, ...) shows them, with the highlight parameters of
     * params applied to the content.
     */
    public static void showExcute(DialogParam params, FragmentActivity activity, String content, String leftText, String rightText,
                                  CtripDialogHandleEvent leftTxt, final CtripDialogHandleEvent rightTxt, boolean hasTitle, final String subTitle) {
        // The content argument fills the title slot of showCustomExcute. With hasTitle false it
        // therefore becomes the dialog's content, and with hasTitle true subTitle takes that
        // place. The business code is empty.
        showCustomExcute(activity, content, leftText, rightText, leftTxt, rightTxt, hasTitle, subTitle,
                CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL, params, "");
    }

    /**
     * Holds extra options read only by showCustomExcute, which applies highlightText when the
     * object is non-null.
     */
    public static class DialogParam{
        public String highlightText;
    }
}
