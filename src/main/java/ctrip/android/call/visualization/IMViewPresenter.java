/*
 * Bridges the voice-call visualization layer to the IM common views. It builds order cards and AI
 * answer views through IMCommonViewManager and wires their clicks to ASRManager actions: leaving
 * the call link, showing or picking orders, selecting questions, and hanging up to place a PSTN
 * call. The order selection popup and any command or hangup dialog are kept in fields so that a
 * newer answer view or the end of recognition can dismiss them. autoPop stores the question id of
 * an auto-opened order layer, and the popup's callbacks report that id to ASRManager and then
 * reset it to the empty string.
 */
package ctrip.android.call.visualization;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.call.consultwidget.manager.CTCallManager;
import ctrip.android.bus.BusObject;
import ctrip.android.imdomain.commonview.IMCommonViewManager;
import ctrip.android.imdomain.commonview.listener.IMAIAnswerListener;
import ctrip.android.imdomain.commonview.listener.IMOrderClickListener;
import ctrip.android.imdomain.commonview.listener.IMOrderSelectListener;
import ctrip.android.imdomain.commonview.model.IMAIAutoPop;
import ctrip.android.imdomain.commonview.model.IMAIBtnData;
import ctrip.android.imdomain.commonview.model.IMAIBtnType;
import ctrip.android.imdomain.commonview.model.IMAICMDExecuteResult;
import ctrip.android.imdomain.commonview.model.IMAILinkData;
import ctrip.android.imdomain.commonview.model.IMAILinkType;
import ctrip.android.imdomain.utils.Utils;
import ctrip.android.imdomain.widget.dialog.orders.IMOrderDialogCloseData;
import ctrip.android.imdomain.widget.process.IMProcessNew;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.implus.ai.AIQModel;
import ctrip.base.component.CtripBaseApplication;
import ctrip.voip.callkit.visualization.ASRManager;
import ctrip.voip.callkit.visualization.IIMViewPresenter;
import ctrip.voip.callkit.visualization.model.AIAnswerModel;
import ctrip.voip.callkit.visualization.model.AIOrderInfo;
import ctrip.voip.uikit.plugin.VoipCallStatus;
import ctrip.voip.uikit.util.ThreadUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMViewPresenter implements IIMViewPresenter {
    /**
     * Order selection popup currently shown, or null. It is set on the UI thread by
     * showOrderSelectList and cleared by its own callbacks, by a new answer view, or by
     * onASRFinish.
     */
    private Dialog currentSelOrderPop;
    /**
     * True while this class dismisses the popup itself, so that onDismiss skips cancelOrderLayer.
     * It is reset to false each time a new popup is shown.
     */
    private boolean isAutoDismissSelOrderPop = false;
    /**
     * Question id of the order layer opened by autoPop. It is reset to empty after every order
     * select, all-orders jump, dismiss or ASR finish.
     */
    String autoPopupOrderLayerQid = "";
    /**
     * Latest command-info or hangup dialog, kept so it can be dismissed when a new answer view is
     * built or recognition finishes.
     */
    Dialog currentAlertDailog;

    /**
     * Converts the callkit order to the IM SDK model. After the default click handling, the click
     * listener tells ASRManager that the user is leaving the call link.
     */
    @Override
    public View getOrderView(Context context, AIOrderInfo orderInfo) {
        return IMCommonViewManager.getInstance().getOrderView(context, ModelCast.castIMAIOrder(orderInfo), new IMOrderClickListener() {
            @Override
            public void onClick(View view, ctrip.android.imlib.sdk.implus.ai.AIOrderInfo orderInfo) {
                super.onClick(view, orderInfo);
                ASRManager.getInstance().sendMoveoutLink();
            }
        });
    }

    /**
     * Builds the answer view with a listener that routes links, buttons and auto pops into call
     * actions. It then dismisses any order popup or alert left over from an earlier answer.
     */
    @Override
    public View getAIAnswerView(final Context context, AIAnswerModel answerModel) {
        View v = IMCommonViewManager.getInstance().getAIAnswerView(context, ModelCast.castIMAnswerViewModel(answerModel), new IMAIAnswerListener() {
            @Override
            public void onProcessCardClicked(Context context, IMProcessNew imProcess) {
                ASRManager.getInstance().sendMoveoutLink();
                super.onProcessCardClicked(context, imProcess);
            }

            // A null link falls back to the default handling. LINK leaves the call link and then
            // uses the default; TEL hangs up and calls linkData.data; DID_CALL first resolves a
            // number asynchronously. Any other type uses the default.
            @Override
            public boolean onTextLinkClick(Context context, IMAILinkData linkData) {
                if (linkData == null) {
                    return super.onTextLinkClick(context, linkData);
                }
                if (linkData.linkType == IMAILinkType.LINK) {
                    ASRManager.getInstance().sendMoveoutLink();
                    return super.onTextLinkClick(context, linkData);
                } else if (linkData.linkType == IMAILinkType.TEL) {
                    hangupAndMakePSTNCall(context, linkData.data);
                    return true;
                } else if (linkData.linkType == IMAILinkType.DID_CALL) {
                    // The resolved number is used whatever errorCode says. An empty or null result
                    // makes hangupAndMakePSTNCall return without acting.
                    Utils.getDidNumber(null, linkData.dataParam, linkData.data, new IMResultCallBack<String>() {
                        @Override
                        public void onResult(ErrorCode errorCode, String didNumber, Exception e) {
                            hangupAndMakePSTNCall(context, didNumber);
                        }
                    });
                    return true;
                }
                return super.onTextLinkClick(context, linkData);
            }

            @Override
            public void onImgClick(View view, List<String> imgUrlList, String clickedUrl) {
                ASRManager.getInstance().sendMoveoutLink();
                super.onImgClick(view, imgUrlList, clickedUrl);
            }

            // Returns true for each case handled here, so the default handler decides the result
            // only for null data or answer and for button types not matched below.
            @Override
            public boolean onAIBtnClick(final Context context, final IMAIBtnData data) {
                if (data == null || data.answer == null) {
                    return super.onAIBtnClick(context, data);
                }
                // A button without a type keeps its default action but still leaves the call link.
                if (TextUtils.isEmpty(data.btnType)) {
                    super.onAIBtnClick(context, data);
                    ASRManager.getInstance().sendMoveoutLink();
                    return true;
                }
                // ORDER_CHOOSE is matched with case-sensitive equals, unlike the equalsIgnoreCase
                // checks used for the types below.
                boolean isShowOrderList = IMAIBtnType.ORDER_CHOOSE.getCode().equals(data.btnType);
                if (isShowOrderList) {
                    JSONObject pass = null;
                    // If the extension cannot be turned into a JSONObject, the exception is
                    // printed and showOrderList receives null.
                    try {
                        pass = new JSONObject(data.aiAnswerExt.toJSONString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ASRManager.getInstance().showOrderList(pass);
                    return true;
                }
                if (data.btnType.equalsIgnoreCase(IMAIBtnType.TEL.getCode())) {
                    if (data != null && data.answer != null) {
                        hangupAndMakePSTNCall(context, data.answer.answerUrl);
                    }
                    return true;
                } else if (data.btnType.equalsIgnoreCase(IMAIBtnType.DID.getCode())) {
                    Utils.getDidNumber(null, data.answer.answerParam, data.answer.answerUrl, new IMResultCallBack<String>() {
                        @Override
                        public void onResult(ErrorCode errorCode, String didNumber, Exception e) {
                            hangupAndMakePSTNCall(context, didNumber);
                        }
                    });
                    return true;
                } else if (data.btnType.equalsIgnoreCase(IMAIBtnType.AI_CMDV2.getCode())) {
                    if (data.answer != null) {
                        // The callback reads questionId from the button's attrsStr JSON and
                        // selects that question. A parse failure is swallowed, so no question is
                        // selected in that case.
                        IMAICMDExecuteResult r = IMCommonViewManager.getInstance().executeCommandInfoDialog(context, data.answer.btnQaCMDV2, new IMResultCallBack() {
                            @Override
                            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                                try {
                                    JSONObject aiOption = new JSONObject(data.attrsStr);
                                    String questionId = aiOption.optString("questionId");
                                    ASRManager.getInstance().selectAIQ(questionId);
                                } catch (Exception ignored) {}
                            }
                        });
                        // Keeping the dialog lets a later answer view or onASRFinish dismiss it.
                        if (r != null) {
                            currentAlertDailog = r.extractDialog;
                        }
                    }
                    return true;
                }
                return super.onAIBtnClick(context, data);
            }

            // Only ORDER_CHOOSE pops are handled. The pop's data is saved as the question id that
            // the order popup callbacks later report, and a null aiAnswerExt sends null to
            // showOrderList.
            @Override
            public void autoPop(IMAIAutoPop iAutoPop) {
                if (IMAIBtnType.ORDER_CHOOSE.getCode().equals(iAutoPop.category)) {
                    JSONObject pass = null;
                    if (iAutoPop.aiAnswerExt != null) {
                        try {
                            pass = new JSONObject(iAutoPop.aiAnswerExt.toJSONString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    autoPopupOrderLayerQid = iAutoPop.data;
                    ASRManager.getInstance().showOrderList(pass);
                }
            }

            // Only the question id is forwarded; the two int arguments are not read.
            @Override
            public void onQClick(AIQModel aiqModel, int i, int i1) {
                ASRManager.getInstance().selectAIQ(aiqModel.questionId);
            }

            // ASRManager is asked to show the transfer entrance only when show is true; hiding the
            // entrance makes no ASRManager call.
            @Override
            public void onShowAgentEntrance(boolean show) {
                super.onShowAgentEntrance(show);
                if (show) {
                    ASRManager.getInstance().showTransferAgent();
                }
            }

            // Returns without acting when there is no top activity or no number. Otherwise it
            // checks CALL_PHONE and ends the current call through hangupByMNC. On hangup success
            // it places the PSTN call from the top activity, through ThreadUtils.runOnUiThread
            // with a 500 argument.
            final void hangupAndMakePSTNCall(final Context context, final String pstnNumber) {
                final Activity mActivity = CtripBaseApplication.getInstance().getTopActivity();
                if (mActivity == null || TextUtils.isEmpty(pstnNumber)) {
                    return;
                }
                CTPermissionHelper.checkPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        // callByJump is false only when the first permission is CALL_PHONE with
                        // grantResult 0, Android's granted value. For example, a grantResult of -1
                        // or an empty results array gives true.
                        final boolean callByJump = permissions == null || permissions.length <= 0 || results == null || results.length <= 0 || !Manifest.permission.CALL_PHONE.equalsIgnoreCase(permissions[0]) || results[0].grantResult != 0;
                        // The hangup dialog replaces any stored alert, so it is dismissed the same
                        // way as the command dialog.
                        currentAlertDailog = ASRManager.getInstance().hangupByMNC(context, VoipCallStatus.CallType.PSTN, new ASRManager.HangupCallback() {
                            @Override
                            public void onSuccess() {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CTCallManager.makePSTNCallInner(mActivity, callByJump, pstnNumber, "", "", "", "", new BusObject.AsyncCallResultListener() {
                                            @Override
                                            public void asyncCallResult(String callID, Object... params) {

                                            }
                                        });
                                    }
                                }, 500);
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }

                    @Override
                    public void onPermissionsError(String errMsg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        // On a permission error the call is still placed after hangup, with
                        // callByJump forced to true.
                        currentAlertDailog = ASRManager.getInstance().hangupByMNC(context, VoipCallStatus.CallType.PSTN, new ASRManager.HangupCallback() {
                            @Override
                            public void onSuccess() {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CTCallManager.makePSTNCallInner(mActivity, true, pstnNumber, "", "", "", "", new BusObject.AsyncCallResultListener() {
                                            @Override
                                            public void asyncCallResult(String callID, Object... params) {

                                            }
                                        });
                                    }
                                }, 500);
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }
                });
            }
        });
        // A new answer replaces the open order popup. The flag is set before dismiss so that the
        // popup's onDismiss does not report cancelOrderLayer.
        if (v != null) {
            if (currentSelOrderPop != null) {
                if (currentSelOrderPop.isShowing()) {
                    isAutoDismissSelOrderPop = true;
                    currentSelOrderPop.dismiss();
                }
                // The reference is dropped even when the popup was already hidden.
                currentSelOrderPop = null;
            }
        }
        // This alert cleanup runs even when no view was built.
        if (currentAlertDailog != null && currentAlertDailog.isShowing()) {
            currentAlertDailog.dismiss();
            currentAlertDailog = null;
        }
        return v;
    }

    @Override
    public void showOrderSelectList(final Context context, final List<AIOrderInfo> list, boolean cancelable) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset so that a dismissal of this new popup counts as the user's, unless a later
                // path sets the flag.
                isAutoDismissSelOrderPop = false;
                currentSelOrderPop = IMCommonViewManager.getInstance().showOrderSelectList(context, ModelCast.castIMAIOrderList(list), false, new IMOrderSelectListener() {
                    @Override
                    public void onOrderSelect(ctrip.android.imlib.sdk.implus.ai.AIOrderInfo info, int index, Map<String, Object> bizData) {
                        super.onOrderSelect(info, index, bizData);
                        // The stored qid is sent with the selected order, then cleared so it is
                        // not attached to a later popup.
                        ASRManager.getInstance().updateOrderInfo(ModelCast.decastIMAIOrder(info), autoPopupOrderLayerQid);
                        autoPopupOrderLayerQid = "";
                    }

                    @Override
                    public void gotoAllOrders(String url, Map<String, Object> bizData) {
                        super.gotoAllOrders(url, bizData);
                        // The all-orders jump carries the same stored qid, and then both the popup
                        // reference and the qid are cleared.
                        ASRManager.getInstance().gotoOrderList(autoPopupOrderLayerQid);
                        currentSelOrderPop = null;
                        autoPopupOrderLayerQid = "";
                    }

                    @Override
                    public void onDismiss(IMOrderDialogCloseData closeData, Map<String, Object> bizData) {
                        super.onDismiss(closeData, bizData);
                        // Only a dismissal not made by this class reports cancelOrderLayer with
                        // the stored qid.
                        if (!isAutoDismissSelOrderPop) {
                            ASRManager.getInstance().cancelOrderLayer(autoPopupOrderLayerQid);
                        }
                        currentSelOrderPop = null;
                        autoPopupOrderLayerQid = "";
                    }
                });
            }
        });
    }

    /**
     * Ends all popup state when recognition finishes. It auto-dismisses a showing order popup so
     * cancelOrderLayer is skipped, closes a showing alert, and always clears the qid.
     */
    @Override
    public void onASRFinish() {
        if (currentSelOrderPop != null && currentSelOrderPop.isShowing()) {
            isAutoDismissSelOrderPop = true;
            currentSelOrderPop.dismiss();
            currentSelOrderPop = null;
        }
        if (currentAlertDailog != null && currentAlertDailog.isShowing()) {
            currentAlertDailog.dismiss();
            currentAlertDailog = null;
        }
        autoPopupOrderLayerQid = "";
    }
}
