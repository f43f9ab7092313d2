/*
 * Runs the prompt that offers to turn on fingerprint payment. showFingerOpenGuideDialog stores a
 * result callback and shows a two-button dialog. Confirming builds a request from the device info
 * gathered in the constructor and the payment password, sends it, and shows a success or failure
 * dialog. Cancelling, or pressing the button on either result dialog, reaches goPaySuccessResult,
 * which fires the stored callback and clears it. The context is cast to FragmentActivity without a
 * check in two places, so it has to be an activity of that kind.
 */
package ctrip.android.pay.fastpay.function.fingeropen;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.business.common.view.CustomPromptDialog;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.verify.fingeridentify.FingerOpenResultInterface;
import ctrip.android.pay.business.viewmodel.PayFingerGuideOpenModel;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.foundation.permission.PayPermissionAdapter;
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel;
import ctrip.android.pay.foundation.server.service.WalletTouchPaySetResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUiUtilKt;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.util.StringUtil;

public class FingerOpenPresenter {

    private Context mContext = null;
    /**
     * Fragment tags passed along with each of the three dialogs.
     */
    private static final String TAG_FINGER_OPEN_GUIDE_DIALOG = "tag_finger_open_guide_dialog";
    public static final String TAG_FINGER_OPEN_SUCCESS_DIALOG = "tag_finger_open_success_dialog";
    private static final String TAG_FINGER_OPEN_FAIL_DIALOG = "tag_finger_open_fail_dialog";

    private static final String SESSION_OPEN_FINGER_CHECK = "SESSION_OPEN_FINGER_CHECK";
    /**
     * Set by showFingerOpenGuideDialog and consumed by goPaySuccessResult; it is null again once
     * it has fired.
     */
    private FingerOpenResultInterface fingerOpenInterface = null;
    /**
     * The device-info listener fills this object in place. goFingerOpen puts this same instance on
     * the request, so the request carries whatever fields have been set by the time the user
     * confirms.
     */
    private PayDeviceInformationModel mPayDeviceInformationModel = new PayDeviceInformationModel();
    /**
     * Comes from the constructor and is put on the request only when it is non-empty.
     */
    private String mPayPassWord = "";

    public FingerOpenPresenter(Context context, String paypassword) {
        mContext = context;
        mPayPassWord = paypassword;
        initDeviceInfo();
    }

    /**
     * Asks the shared DeviceInfos instance for device details and copies only the device model,
     * Wi-Fi MAC and IMEI into the existing model. A null info, or a null inner model, leaves the
     * fields at their defaults.
     */
    private void initDeviceInfo() {
        DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener() {
            @Override
            public void onGetDeviceInfos(CtripPaymentDeviceInfosModel info, boolean isGetFromCache) {
                if (info != null && info.getMPayDeviceInformationModel() != null) {
                    mPayDeviceInformationModel.deviceModel = info.getMPayDeviceInformationModel().deviceModel;
                    mPayDeviceInformationModel.wiFiMac = info.getMPayDeviceInformationModel().wiFiMac;
                    mPayDeviceInformationModel.iMEI = info.getMPayDeviceInformationModel().iMEI;
                }
            }
        });
    }

    /**
     * Returns early without a context. Otherwise the callback is stored before the dialog is
     * shown, so both the cancel path and the later result dialogs can report to it.
     */
    public void showFingerOpenGuideDialog(FingerOpenResultInterface fingerOpenResultInterface) {
        if (mContext == null) {
            return;
        }
        fingerOpenInterface = fingerOpenResultInterface;
        AlertUtils.showExcute((FragmentActivity) mContext, "",
            PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_open_top_content),
            PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_open_right_btn_content),
            PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_open_left_btn_content), TAG_FINGER_OPEN_GUIDE_DIALOG, false, false,
            new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    // 点击确定按钮
                    goFingerOpenWithCheckPermission();
                }
            }, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    // 点击取消按钮
                    goPaySuccessResult();
                }
            });
    }

    private void goFingerOpenWithCheckPermission() {
        goFingerOpen();
    }

    /**
     * 权限申请结果的listener
     */
    private PayPermissionAdapter getPermissionListener() {
        // When the permission is granted, this listener sends the open request. When it is denied,
        // it shows the guide dialog again with the callback already stored.
        return new PayPermissionAdapter() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                super.onPermissionsGranted(requestCode, grantResults, permissions);
                goFingerOpen();
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                super.onPermissionsDenied(requestCode, grantResults, permissions);
                showFingerOpenGuideDialog(fingerOpenInterface);
            }
        };
    }

    public void showFingerOpenSuccessDialog() {
        // Only a CtripBaseActivity context shows the dialog; with any other context nothing
        // appears and the callback is not fired from here.
        if (mContext instanceof CtripBaseActivity) {
            PayUiUtilKt.showCustomDialog(null, ((CtripBaseActivity) mContext), getOpenSuccessDialog(mContext),
                TAG_FINGER_OPEN_SUCCESS_DIALOG,
                false, false);
        }
    }

    /**
     * Builds the fingerprint-opened view, whose single bottom button ends the flow through
     * goPaySuccessResult.
     */
    private View getOpenSuccessDialog(Context context) {
        CustomPromptDialog customPromptDialog = new CustomPromptDialog(context);
        customPromptDialog.addViewForFingerOpen();
        customPromptDialog.setBottomSingleButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPaySuccessResult();
            }
        });
        return customPromptDialog;
    }

    /**
     * Shows the given message with one acknowledgement button that ends the flow the same way as
     * the success dialog.
     */
    public void showFingerOpenFailDialog(final String errorMessage) {
        AlertUtils.showErrorInfo((FragmentActivity) mContext, errorMessage,
            PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_open_yes_i_know), TAG_FINGER_OPEN_FAIL_DIALOG,
            new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    // 点击确定按钮
                    goPaySuccessResult();
                }
            });
    }

    /**
     * Clearing the field after firing means any later press that reaches here does nothing.
     * openResult therefore runs at most once for each callback stored by
     * showFingerOpenGuideDialog.
     */
    private void goPaySuccessResult() {
        if (fingerOpenInterface != null) {
            fingerOpenInterface.openResult();
            fingerOpenInterface = null;
        }
    }

    /**
     * Builds the open request with request type 2 and the shared device info model. An empty or
     * null password leaves paymentPassword at its model default.
     */
    private void goFingerOpen() {
        PayFingerGuideOpenModel request = new PayFingerGuideOpenModel();
        if (mPayDeviceInformationModel != null) {
            request.payDeviceInformationModel = mPayDeviceInformationModel;
        }
        request.requestType = 2;
        if (!StringUtil.emptyOrNull(mPayPassWord)) {
            request.paymentPassword = mPayPassWord;
        }
        sendFingerGuideOpen(request);
    }

    private void sendFingerGuideOpen(PayFingerGuideOpenModel request) {
        // With a non-FragmentActivity context this returns silently: nothing is sent, no dialog
        // appears, and the stored callback stays pending.
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fa = (FragmentActivity) mContext;
        PayBusinessSOTPClient.sendFingerGuideOpen(request, new PaySOTPCallback<WalletTouchPaySetResponse>() {
            @Override
            public void onSucceed(WalletTouchPaySetResponse response) {
                showFingerOpenSuccessDialog();
            }

            @Override
            public void onFailed(SOTPClient.SOTPError error) {
                // A null error falls back to the localized generic failure text; otherwise the
                // server's errorInfo is shown as it is.
                if (error != null) {
                    showFingerOpenFailDialog(error.errorInfo);
                } else {
                    showFingerOpenFailDialog(PayResourcesUtil.INSTANCE.getString(R.string.pay_finger_open_fail_content));
                }
            }
        }, fa.getSupportFragmentManager());
    }
}
