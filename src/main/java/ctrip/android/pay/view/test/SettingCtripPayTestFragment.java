/*
 * Runs a developer test screen that turns many form fields into payment requests for several entry
 * paths. checkData validates the login, business type and order number, then copies field text
 * into member fields (amounts, pay-type bits, currencies, list strings, card info id). The token
 * builders, the Bundle builder and the fast-pay JSON builder read those fields, so checkData must
 * run before any of them. Token bodies are serialised with fastjson and sent to
 * SettingsHelper.genPayToken, and the returned token lands in the token field; commitData instead
 * hands a Bundle or JSON string to the pay proxy, chosen by payEntry from the entry spinner. A
 * properties file keeps the chosen business type and baffle uid between runs, and a key-value
 * store keeps a route flag per business type.
 */
package ctrip.android.pay.view.test;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.pay.R;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.common.callback.IPayAgreementSignedCallback;
import ctrip.android.pay.business.common.model.PayAgreementSignedModel;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.business.initpay.model.InvoiceInfo;
import ctrip.android.pay.business.initpay.model.MerchantInfo;
import ctrip.android.pay.business.initpay.model.OrderExtend;
import ctrip.android.pay.business.initpay.model.OrderInfo;
import ctrip.android.pay.business.initpay.model.PayExtend;
import ctrip.android.pay.business.initpay.model.PayRestrict;
import ctrip.android.pay.business.initpay.model.PaymentType;
import ctrip.android.pay.business.initpay.model.ProductInfo;
import ctrip.android.pay.business.initpay.model.RequestHeader;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.utils.CardIconUtil;
import ctrip.android.pay.business.utils.LocalCardMapping;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.business.viewmodel.PayLogo;
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.callback.Result;
import ctrip.android.pay.foundation.callback.ResultCallback;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.init.PayUser;
import ctrip.android.pay.foundation.mock.PayMockConfig;
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum;
import ctrip.android.pay.foundation.server.enumModel.BasicUseTypeEnum;
import ctrip.android.pay.foundation.server.model.BlackPaymentWayEntityModel;
import ctrip.android.pay.foundation.server.model.CardNumSegmentEntityModel;
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel;
import ctrip.android.pay.foundation.server.model.WhitePaymentWayEntityModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PaySPUtil;
import ctrip.android.pay.foundation.util.Views;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.bus.PaymentBusProxy;
import ctrip.android.pay.view.hybrid.job.StartVerifyJob;
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil;
import ctrip.android.pay.view.sdk.ordinarypay.model.CustomCarTitle;
import ctrip.android.pay.view.viewmodel.PrototypeSimpleDataModel;
import ctrip.common.view.CtripServiceFragment;
import ctrip.common.view.dialog.CtripCustomerFragmentCallBack;
import ctrip.common.view.dialog.CtripDialogCallBackContainer;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEvent;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.ui.list.CtripDropdownListView;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.IOnReundCallback;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.business.pay.bus.CtripPayProxy;
import ctrip.business.pay.bus.PayPublicProxy;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.business.pay.bus.model.InsuranceInfoModel;
import ctrip.business.pay.bus.model.PayCustomTitleModel;
import ctrip.business.pay.bus.model.PayOrderAdditionalDetailInfoModel;
import ctrip.business.pay.bus.model.PayOrderAdditionalInfoModel;
import ctrip.business.pay.bus.model.PayRemindModel;
import ctrip.business.pay.bus.model.PaymentCarTitleModel;
import ctrip.business.pay.bus.model.PaymentHotelTitleModel;
import ctrip.business.util.EnumUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog callback interfaces so the business-type dropdown dialog can fetch its
 * custom view through getCustomerView; the dialog button callbacks below need no action.
 */
public class SettingCtripPayTestFragment extends CtripServiceFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CtripCustomerFragmentCallBack, CtripSingleDialogFragmentCallBack, CtripHandleDialogFragmentEvent {

    public static final String TAG = "SettingCtripPayTestFragment";
    /**
     * Tag shared by the business-type dialog and getCustomerView, which matches it to hand back
     * listView.
     */
    public static final String TAG_PAYTYPE = "TAG_PAYTYPE";
    /**
     * Values stored in thirdType by the third-pay radio group set up in initThirdPayEntry; 0 is
     * both the field default and the group's initial check.
     */
    public static final int ALIPAY_SINGLE_COUNT = 0;
    public static final int ALIPAY_WAP = 1;
    public static final int WXPAY = 2;
    /**
     * Folder and file behind readDEVConfig and writeDEVConfig; both methods create the folder and
     * an empty file on first use, so nothing has to exist beforehand.
     */
    private static String DEV_CONFIG_FILE_FOLDER = FileUtil.FOLDER + "CommLog";
    private static String DEV_CONFIG_FILE_PATH = DEV_CONFIG_FILE_FOLDER + "/devconfig.properties";
    public static boolean HYBRID_LOCAL_PARAM = false;
    private RadioGroup mPayTypeRg;
    private RadioGroup mPreOrAfterPayRg;
    private Button mCommitBtn;
    private Button mRefreshExternalNoBtn;
    private Button mConfirmSetBuBtn;// 设置BU
    private Button btnThirdPay;// 三方参数生成器
    private Button h5TestBtn;
    private Button h5TestCommitBtn;
    private CheckBox h5TokenCheckBox;
    private CheckBox httpCheckBox;
    private CheckBox newModel;
    private Button h5JobTestCommitBtn;
    private EditText mEtOrderNo;
    private EditText mEtRequestID;
    private EditText mEtDiscountKey;
    private EditText mPayToken;
    private Button mPayTokenRefresh;
    private EditText mEtRecallType;
    private EditText mEtScheme;
    private Button mRefreshOrderIDBtn;
    private EditText mEtOrderMainAmount;
    private EditText mEtOrderParticipateAmount;
    private EditText mEtOrderMainCurrency;
    private EditText mEtOrderSlaveAmount;
    private EditText mEtOrderSlaveCurrency;
    private EditText mEtMainTitle;
    private EditText mEtSubTitle;
    private EditText mEtWhiteList;
    private EditText mEtBlackList;
    private EditText mEtSegmentList;
    private EditText mEtSupportPayType;
    private EditText mEtCashReceiveCity;
    private EditText mEtCashReceiveSite;
    private EditText mEtSubSupportPayType;
    private EditText mEtBuType;
    private EditText mEtBlackPayWayTypes;
    private EditText mEtMerchantID;
    private EditText mEtmaxActivityCount;
    private EditText mEtactivityKey;
    private EditText mET_BillNO;
    private EditText mET_StagingCount;// 分期数
    private EditText mOnlineHelpURL;
    private EditText mGoodsTag;
    private EditText mCouponID;
    private EditText mET_ExtarnalNO;
    /**
     * Rebuilt on every press of the BU button and stored here before the dialog opens, because the
     * dialog obtains it through getCustomerView.
     */
    private CtripDropdownListView listView;// 支付方式列表
    private CheckBox riskCtrl;
    private CheckBox realTimePay;
    private CheckBox is_auto_apply;
    private CheckBox mPayAutoPayCb;
    private CheckBox mCbNeedInvoice;
    /**
     * Set together when a hybrid test-case file is picked: jsonString holds the raw file text and
     * jsonObj its parse, and jsonObj keeps its previous value when the new text is not a JSON
     * object.
     */
    private JSONObject jsonObj = null;
    private String jsonString = null;
    private CheckBox mCbAuthor;
    private RadioButton wechatAuth;
    private RadioButton aliPrePay;
    private CheckBox moneyFund;
    private CheckBox pcreditPay;
    private CheckBox creditZhima;
    private EditText mCardInfoId;
    private ImageView mImgCardRes;
    private EditText mEditCardId;
    private EditText etAttach;
    private CheckBox mCbaboardBooking;// 境外
    private CheckBox mCbPrintJsonLog;// 打印日志
    private CheckBox mCbSubPayType;// 微信签约代扣
    private CheckBox mCbAddtional;// 附加信息
    private CheckBox mCbIntegralGuarantee;// 积分担保
    /**
     * Non-null only while mPayStagingContentCb is checked; the staging count and bus type are sent
     * in the fast token and bundle only when this is non-empty.
     */
    private String mTakeSpendSpecialParameter = null;
    private CheckBox mPayStagingContentCb;// 拿去花分期
    private CheckBox mShowRegularyPay;// 展示普通支付
    private EditText mEtIntegralGuaranteeAmoumt;// 积分担保金额
    public boolean mIsWiseHotel;
    private EditText mPaySummaryNum;// 摘要条目
    private Spinner mPayCategory;
    private Spinner mPaySummaryType;
    private EditText mLastLeaveTime;// 待支付倒计时
    private EditText mEtTimeOut;

    private CheckBox mFastShowAmount;//展示订单总金额

    private EditText etOrderTitle;
    private EditText etOrderTag;
    private EditText etOrderContent;
    private EditText mEtUseCarDuration; // 使用时长 /小时
    private EditText mEtTakeCarTime; // 取车时间
    private EditText mEtReturnCarTime; // 还车时间
    private EditText mEtCarModel; // 车型
    private EditText mEtTakeCarAddress; // 取车地址
    private EditText mEtReturnCarAddress; // 还车地址
    private EditText etPayRemind;
    private EditText etCheckinDate;
    private EditText etCheckoutDate;
    private EditText etNightCount;
    private EditText etRoomCount;
    private EditText etExitTip;
    private EditText etPayNotifyUrl;
    private EditText mETScene;
    private EditText canSupportCoupons;
    private EditText canSupportCouponsKey;

    private Button btnAddIns;
    private Button btnRemoveIns;
    private LinearLayout llInsurances;
    private EditText availableTime;

    private final int SHOW_BAFFLE_TOAST = 1;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment. It is passed to PayMockConfig, and a message whose what equals
     * SHOW_BAFFLE_TOAST shows its obj as a long toast.
     */
    private Handler uiHandler = new Handler() {//回到UI线程使用的HANDLER
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_BAFFLE_TOAST) {
                FragmentActivity activity = getActivity();
                // The fragment may be detached when a message arrives; then the toast is dropped
                // rather than built without a context.
                if (activity != null) {
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private EditText paytest_baffle_uid;
    private EditText paytest_new_baffle_ip;
    private EditText paytest_new_baffle_port;
    private EditText etSignAndPayBizParams;
    private EditText mSubOrderTypeEt;
    /**
     * Snapshots of their text fields taken by checkData; the list builders, setPaymentInfo and the
     * fast-pay JSON read these copies, not the widgets, so they lag the screen until checkData
     * runs again.
     */
    private String mBlackList;
    private String mWhiteList;
    private String mSegmentList;
    private String mMerchantID;
    private String mMainTitle;
    private Button bt_Bu;
    /**
     * Its label shows the last opened log file and is reset when all logs are cleared.
     */
    Button btn_test_entry;
    /**
     * Shows and writes the route flag of the current business type; setPaymentRoute restores it
     * when the type changes.
     */
    private CheckBox cb_paymentroute;

    private String mSubTitle;
    /**
     * Order number parsed by checkData; 1001 is only the value before the first successful check,
     * and with payEntry 3 a blank field becomes 0.
     */
    private long mOrderId = 1001;
    /**
     * Switched by onCheckedChanged from the pay/guarantee radio group; getFastPayType and the
     * bundle's usetype read it.
     */
    private BasicUseTypeEnum mPayType = BasicUseTypeEnum.Pay;
    /**
     * Amounts held after formatY2F conversion of their text fields; checkData resets each one to 0
     * before parsing, so clearing a field does not leave an old amount behind.
     */
    private long mMainAmount = 0;
    private long mSlaveAmount = 0;
    private long mParticipateDiscAmount = 0;
    private String mMainCurrency = "";
    private String mSlaveCurrrency = "";
    /**
     * checkData overwrites this only when the field has text, so clearing the field keeps the
     * previous deadline in the token and bundle.
     */
    private String mLeaveTime;// 待支付倒计时
    /**
     * Business type code; it stays 0 until setBusinessType accepts a positive value, and checkData
     * refuses to submit while it is 0 or less.
     */
    private int mBusinessTypeEnum;
    private int maxActivityCount = 0;
    private String activityKey = "";
    /**
     * Position of the entry spinner: 0 and 1 are the unified pre- and post-pay entries, 2 ordinary
     * SDK pay, 3 fast pay and 4 third-party pay; checkData, commitData and getPayToken branch on
     * it.
     */
    private int payEntry = 0;
    /**
     * Position of the pay category spinner; value 1 together with payEntry 3 makes checkData
     * require a card info id.
     */
    private int prePayCategory = 0;
    private int summaryType = 0;
    /**
     * Card info id as split by checkData: numeric text fills preCardInfoId and empties
     * preSCardInfoId, any other text goes to preSCardInfoId with preCardInfoId 0.
     */
    private int preCardInfoId = 0;
    private String preSCardInfoId = "";
    /**
     * Default recall value placed in merchantInfo.recallUrl of the ordinary token; it is not read
     * from mEtRecallType, whose text only feeds the bundle and the fast-pay JSON.
     */
    private String recallType = "SOA20:http://mock.example:8081/mock/v2/10088/json/BIllRecallType";
    /**
     * Millisecond timestamp taken when the fragment object is created; the face test button sends
     * it as both order and request id.
     */
    private String requestID = System.currentTimeMillis() + "";
    /**
     * Set to 0, 1 or 2 by the third-pay radio group in initThirdPayEntry.
     */
    private int thirdType = 0;
    /**
     * Filled in initView in the same order as the dropdown's data list, so a dropdown position
     * indexes straight into this list.
     */
    private ArrayList<BasicBusinessTypeEnum> businessTypeList = new ArrayList<BasicBusinessTypeEnum>();

    private boolean mIsPreAuthorization = false;
    private RadioGroup thirdpaySelectGroup;

    /**
     * Pay-type bit sets parsed by checkData from decimal text, e.g. "12" sets bits 4 and 8; blank
     * gives 0.
     */
    private int mSupportPayType = 0;
    private int mSubSupportPayType = 0;
    private List<HashMap<String, String>> mListData;
    private Spinner hybridTestFileSpinner;
    /**
     * Replaced with a new bean on each commit for payEntry 2, 3 and 4; getFastPayEntryJsonString
     * reads its restriction model, so setPaymentInfo must fill it first.
     */
    private PaymentCacheBean mPaymentCacheBean;
    private Spinner payentrySelectSpinner;
    private CheckBox isUnifiedThirdPay;
    private EditText myaccountName;
    private EditText myaccountId;
    private EditText myaccountTypeNum;
    private EditText et_delivery_fee;
    private CheckBox payTestFriendPay;
    private EditText mTravlerIdTypeOneET;
    private EditText mTravlerIdNoOneET;
    private EditText mTravlerIdTypeTwoET;
    private EditText mTravlerIdNoTwoET;
    private EditText mSignThirdFailErrorText;
    private EditText mPwdHintText;
    private EditText mFingerHintText;
    private EditText mSelectedCardInstallmentBrandView;
    private EditText mSelectedCardInstallmentNumView;
    private CheckBox mShouldOpenfingerPay;
    private CheckBox passwordFullPage;
    /**
     * Written only by the delivery fee checkbox listener in initView, through the qualified field
     * name because a local CheckBox there has the same name.
     */
    private boolean deliveryFeeInclude = false;
    /**
     * Fee after formatY2F conversion; checkData updates priceValue only when the field has text,
     * so clearing the field keeps the last fee.
     */
    private PriceType deliveryFeeAmount = new PriceType(0L);
    private Integer typeId;
    /**
     * Remembers the last opened log file so the log dialog can preselect it when reopened.
     */
    String selectedFile = null;

    /**
     * Result callback passed to initPay by commitData for payEntry 2; each outcome only shows a
     * toast, and the failure handler returns false.
     */
    ICtripPayCallBack opc = new ICtripPayCallBack() {
        @Override
        public void ctripPaySuccess(Activity activity, Bundle bundle) {
            // The paid amount comes back in the bundle under order_main_amount and is wrapped in
            // PriceType only to format it for display.
            CommonUtil.showToast("信用卡支付成功" + new PriceType(bundle.getLong("order_main_amount")).getPriceValueForDisplay());
        }

        @Override
        public boolean ctripPayFailed(Activity activity, Bundle bundle, int errorCode, String errorMsg) {
            CommonUtil.showToast("信用卡支付失败");
            return false;
        }

        @Override
        public void ctripPayCancel(Activity activity, int cancelCode) {
            CommonUtil.showToast("用户点击了回退键");
        }

        @Override
        public void thirdPaySuccess(Activity activity, Bundle bundle) {
            CommonUtil.showToast("第三方支付成功");
        }

        @Override
        public void thirdPayFail(Activity activity, Bundle bundle) {
            CommonUtil.showToast("第三方支付失败");
        }

        @Override
        public void thirdPayCancel(Activity activity, Bundle bundle) {
            CommonUtil.showToast("第三方支付取消");
        }
    };

    /**
     * Parses the result string as JSON, returning at once when it is not valid JSON; resultStatus,
     * 0 when absent, chooses the dialog or toast, and outTradeNo is toasted first, 0 when absent.
     */
    private IPayCallback onCallback = new IPayCallback() {
        @Override
        public void onCallback(String result) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                return;
            }
            int resultStatus = resultJson.optInt("resultStatus", 0);
            CommonUtil.showToast("outTradNo" + resultJson.optLong("outTradeNo", 0L));
            // 0 and 1 are shown as success, -1 and -2 as failure, -3 as going back, -4 as a
            // third-party cancel and -6 as the credit product being unavailable; any other code
            // does nothing.
            switch (resultStatus) {
                case 0:
                case 1:
                    AlertUtils.showSingleButtonWithTitle(getActivity(), "支付成功", result, "知道了", null);
                    break;
                case -1:
                case -2:
                    AlertUtils.showSingleButtonWithTitle(getActivity(), "支付失败", result, "知道了", null);
                    break;
                case -3:
                    AlertUtils.showSingleButtonWithTitle(getActivity(), "用户点击了回退键", result, "知道了", null);
                    break;
                case -4:
                    // With payEntry 0 the cancel only shows a toast; for any other entry the
                    // cancel falls back to ordinary pay.
                    if (payEntry == 0) {
                        CommonUtil.showToast("第三方支付取消");
                    } else {
                        CommonUtil.showToast("去调起来常规支付了");
                        // payEntry is reset to 0 before the token is made, so the commitData call
                        // in the token callback takes the entry-0 branch instead of repeating the
                        // current entry.
                        payEntry = 0;
                        String ordinaryToken = makeOrdinaryPayToken();
                        // makeOrdinaryPayToken returns null when any field fails to parse; then
                        // the fallback stops here with no request sent.
                        if (ordinaryToken == null) {
                            break;
                        }
                        // The token request completes asynchronously; only code 0 carries the
                        // token string in result.data, which is written to the token field before
                        // commitData runs.
                        SettingsHelper.genPayToken(ordinaryToken, new ResultCallback() {
                            @Override
                            public Object onResult(Result result) {
                                if (result.code == 0) {
                                    mPayToken.setText((String) result.data);
                                    commitData();
                                } else {
                                    CommonUtil.showToast(result.message);
                                }
                                return null;
                            }
                        });
                    }
                    break;
                case -6:
                    AlertUtils.showSingleButtonWithTitle(getActivity(), "拿去花不可用", result, "知道了", null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a numeric order id from the current date string with its first three characters
     * dropped, followed by random digits. The stem is parsed as an int only to drop leading zeros;
     * a stem that is too large for an int or not numeric keeps its text. Digits are appended until
     * the length reaches numLen + 5: with numLen 4 and a 6-character stem, 3 digits are added for
     * 9 in all.
     */
    private String getRandomOrderID(int numLen) {
        StringBuilder randomNo = new StringBuilder(DateUtil.getCurrentDate().substring(3));
        //去掉前缀0
        try {
            int orderId = Integer.parseInt(randomNo.toString());
            randomNo = new StringBuilder(orderId + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // pl is zero or negative when the stem is already long enough, and then the loop appends
        // nothing.
        int pl = numLen + 5 - randomNo.length();
        DateUtil.getCurrentDate();
        Random rnd = new Random();
        for (int i = 0; i < pl; i++) {
            randomNo.append(rnd.nextInt(10));
        }

        return randomNo.toString();
    }

    /**
     * Called by the dialog manager for the custom dialog tagged TAG_PAYTYPE; listView is assigned
     * before that dialog is shown, so it is non-null here. Other tags get null; the log list
     * dialog supplies its view through a callback container instead.
     */
    @Override
    public View getCustomerView(String tag) {
        if (TAG_PAYTYPE.equals(tag)) {
            return listView;
        }
        return null;
    }

    @Override
    public void onPositiveBtnClick(String tag) {

    }

    @Override
    public void onNegtiveBtnClick(String tag) {

    }

    @Override
    public void onSingleBtnClick(String tag) {

    }

    /**
     * Passes when either a member or a non-member login is present; otherwise it shows a toast and
     * returns false.
     */
    private boolean checkLogin() {
        if (!PayCommonUtil.INSTANCE.isMemberLogin() && !PayCommonUtil.INSTANCE.isNonMemberLogin()) {
            CommonUtil.showToast("没有UID！");
            return false;
        }
        return true;
    }

    /**
     * Validates the form and copies field text into the member fields that the token, bundle and
     * JSON builders read, so it must succeed before those builders run. The checks run in order:
     * login, a business type above 0, then the order number. Numeric text parsed with
     * Long.parseLong or Integer.parseInt throws NumberFormatException on non-numeric input, which
     * this method does not catch.
     */
    private boolean checkData() {
        if (!checkLogin()) {
            return false;
        }
        if (mBusinessTypeEnum <= 0) {
            Toast.makeText(getActivity(), "请先选择BU", Toast.LENGTH_SHORT).show();
            return false;
        }
        String orderIDStr = mEtOrderNo.getText().toString().trim();
        // The order number may be blank only for payEntry 3, where it becomes 0; a blank number
        // under payEntry 2, for example, is refused with a toast.
        if (TextUtils.isEmpty(orderIDStr) && payEntry != 3) {
            Toast.makeText(getActivity(), "请输入订单号码", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            orderIDStr = TextUtils.isEmpty(orderIDStr) ? "0" : orderIDStr;
            this.mOrderId = Long.parseLong(orderIDStr);
        }
        String mainAmountStr = mEtOrderMainAmount.getText().toString().trim();
        mMainAmount = 0;
        if (!TextUtils.isEmpty(mainAmountStr)) {
            mMainAmount = PayAmountUtils.INSTANCE.formatY2F(mainAmountStr);
        }
        String participateDiscAmountStr = mEtOrderParticipateAmount.getText().toString().trim();
        mParticipateDiscAmount = 0;
        if (!TextUtils.isEmpty(participateDiscAmountStr)) {
            mParticipateDiscAmount = PayAmountUtils.INSTANCE.formatY2F(participateDiscAmountStr);
        }
        String slaveAmountStr = mEtOrderSlaveAmount.getText().toString().trim();
        mSlaveAmount = 0;
        if (!TextUtils.isEmpty(slaveAmountStr)) {
            mSlaveAmount = PayAmountUtils.INSTANCE.formatY2F(slaveAmountStr);
        }
        // Restriction bits are typed as decimal integers, and a blank field means no bits (0).
        String payTypeStr = mEtSupportPayType.getText().toString().trim();
        mSupportPayType = 0;
        if (!TextUtils.isEmpty(payTypeStr)) {
            mSupportPayType = Integer.parseInt(payTypeStr);
        }
        String subPayTypeStr = mEtSubSupportPayType.getText().toString().trim();
        mSubSupportPayType = 0;
        if (!TextUtils.isEmpty(subPayTypeStr)) {
            mSubSupportPayType = Integer.parseInt(subPayTypeStr);
        }
        if (!TextUtils.isEmpty(mLastLeaveTime.getText().toString())) {
            mLeaveTime = mLastLeaveTime.getText().toString();
        }
        // Currencies are trimmed and upper-cased, so "cny" is sent as "CNY".
        mMainCurrency = mEtOrderMainCurrency.getText().toString().trim().toUpperCase();
        mSlaveCurrrency = mEtOrderSlaveCurrency.getText().toString().trim().toUpperCase();
        mMainTitle = mEtMainTitle.getText().toString().trim();
        mSubTitle = mEtSubTitle.getText().toString().trim();
        mMerchantID = mEtMerchantID.getText().toString().trim();
        mWhiteList = mEtWhiteList.getText().toString().trim();
        mBlackList = mEtBlackList.getText().toString().trim();
        mSegmentList = mEtSegmentList.getText().toString().trim();
        // maxActivityCount is replaced only when the field has text; a blank field keeps the
        // previous count.
        if(!TextUtils.isEmpty(mEtmaxActivityCount.getText().toString())) {
            maxActivityCount = Integer.parseInt(mEtmaxActivityCount.getText().toString());
        }
        activityKey = mEtactivityKey.getText().toString();
        // Pre-authorization counts only when its checkbox is both visible and checked, so a hidden
        // box that is still checked is ignored.
        mIsPreAuthorization = mCbAuthor.getVisibility() == View.VISIBLE && mCbAuthor.isChecked();

        // The fee is converted and stored only when the field is non-empty.
        String deliveryFee = et_delivery_fee.getEditableText().toString();
        if(!TextUtils.isEmpty(deliveryFee)){
            deliveryFeeAmount.priceValue = PayAmountUtils.INSTANCE.formatY2F(deliveryFee);
        }
        // The card info id matters only for the card category (1) under fast pay (3); every other
        // combination clears both id fields.
        if (prePayCategory == 1 && payEntry == 3) {
            if (TextUtils.isEmpty(mCardInfoId.getText().toString().trim())) {
                Toast.makeText(getActivity(), "请输入" + "cardInfoId", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Example: "123" gives preCardInfoId 123 and an empty text id; "A1B2" fails to
                // parse and is kept as preSCardInfoId with the numeric id 0.
                try {
                    preCardInfoId = Integer.parseInt(mCardInfoId.getText().toString().trim());
                    preSCardInfoId = "";
                } catch (NumberFormatException e) {
                    preCardInfoId = 0;
                    preSCardInfoId = mCardInfoId.getText().toString().trim();
                }
            }
        } else {
            preCardInfoId = 0;
            preSCardInfoId = "";
        }
        return true;
    }

    /**
     * 设置实体
     */
    private void setPaymentInfo(PaymentCacheBean paymentCacheBean) {
        // Copies the snapshot fields set by checkData into a cache bean: external number, order
        // description, pay restriction lists and type-specific flags. It is called with both
        // PaymentCacheBean and TestCacheBean, so a change here affects ordinary pay, fast pay and
        // the normal third-party path together.
        paymentCacheBean.orderInfoModel.externalNOForGroup = mET_ExtarnalNO.getText().toString();
        paymentCacheBean.orderInfoModel.orderDesc = mMainTitle;

        setPayRestrictEntityModel(paymentCacheBean.payRestrictModel);

        switch (mBusinessTypeEnum) {
            case 301:
            case 302:
            case 303:
                if (paymentCacheBean.orderInfoModel == null) {
                    paymentCacheBean.orderInfoModel = new PayOrderInfoViewModel();
                }
                paymentCacheBean.subPayType = mCbSubPayType.isChecked() ? 1 : 0;
                // Integral guarantee is copied to the bean only for types 301 to 303; the token
                // and bundle builders still send the checkbox state for every type.
                if (mCbIntegralGuarantee.isChecked()) {
                    paymentCacheBean.isIntegralGuarantee = true;
                    String guaranteeAmountStr = mEtIntegralGuaranteeAmoumt.getText().toString();
                    paymentCacheBean.integralGuaranteeAmount = PayAmountUtils.INSTANCE.formatY2F(guaranteeAmountStr);
                }
                break;
            default:
                break;
        }
        paymentCacheBean.busType = mBusinessTypeEnum;
        paymentCacheBean.includeInTotalPrice = deliveryFeeInclude;
        paymentCacheBean.invoiceDeliveryFee = deliveryFeeAmount;
        paymentCacheBean.isNeedInvoice = mCbNeedInvoice.isChecked();

        // StringUtil.toInt converts the branch and site text; the bundle and token paths read the
        // same two fields through their own helpers.
        paymentCacheBean.cashOfReceiveBranch = StringUtil.toInt(mEtCashReceiveCity.getEditableText().toString());
        paymentCacheBean.cashOfReceiveSite = StringUtil.toInt(mEtCashReceiveSite.getEditableText().toString());
    }

    /**
     * Returns null unless the additional-info checkbox is checked; otherwise builds JSON with a
     * KOrderTips object of plain title and content text and a KOrderDetail array. toString drops
     * the spans, and only each top-level detail's name, value and remark are copied, so nested
     * sub-details are not included.
     */
    private String getOrderSummary() {
        if (!mCbAddtional.isChecked()) {
            return null;
        }
        // This local shadows the field of the same name; the field holding the hybrid test case is
        // not touched.
        JSONObject jsonObj = new JSONObject();
        try {
            // orderTips
            JSONObject orderTipsObj = new JSONObject();
            orderTipsObj.put("KOrderTipsTitle", getDescriptionTitle().toString());
            orderTipsObj.put("KOrderTipsContent", getDescriptionContent().toString());

            // KOrderDetail
            JSONArray detailInfoArr = new JSONArray();
            List<PayOrderAdditionalDetailInfoModel> detailInfoModelList = getDetailInfoModelList();
            for (PayOrderAdditionalDetailInfoModel detailInfoModel : detailInfoModelList) {
                JSONObject detailInfoObj = new JSONObject();
                detailInfoObj.put("KOrderDetailMainTitle", detailInfoModel.name);
                detailInfoObj.put("KOrderDetailMainValue", detailInfoModel.value);
                detailInfoObj.put("KOrderDetailMainComment", detailInfoModel.remark);
                detailInfoArr.put(detailInfoObj);
            }

            jsonObj.put("KOrderTips", orderTipsObj);
            jsonObj.put("KOrderDetail", detailInfoArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Builds the parameter JSON for the ordinary pay entry: request id, order id, merchant id and
     * the external number as extData. The token goes under tradeNo when the newModel checkbox is
     * checked and under payToken otherwise, with a toast naming the mode. isHttpABTest is only
     * added when its checkbox exists.
     */
    private String makeOrdinaryParams(String token) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("requestId", mEtRequestID.getText().toString());
            jsonObj.put("orderId", SettingsHelper.getText(mEtOrderNo));

            if (newModel != null && newModel.isChecked()) {
                jsonObj.put("tradeNo", token);
                CommonUtil.showToast("新传参模式");
            } else {
                jsonObj.put("payToken", token);
                CommonUtil.showToast("老传参模式");
            }
            jsonObj.put("merchantId", SettingsHelper.getText(mEtMerchantID));
            jsonObj.put("extData", SettingsHelper.getText(mET_ExtarnalNO));
            if(httpCheckBox != null) {
                jsonObj.put("isHttpABTest", httpCheckBox.isChecked());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Builds the token body for third-party pre-authorization as a fastjson object of header,
     * payment type, order, restriction, merchant and extension models. Any exception, such as an
     * empty or non-numeric amount making BigDecimal throw, returns null, which callers turn into a
     * failure toast. WriteMapNullValue makes null fields appear in the text as null instead of
     * being left out.
     */
    private String makeThirdPayToken() {
        com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
        String payToken = null;
        try {
            // Header
            RequestHeader header = new RequestHeader();
            header.requestId = mEtRequestID.getText().toString();
            header.uid = PayUser.INSTANCE.getUserId();
            jsonObj.put("header", header);

            // paymentType
            PaymentType paymentType = new PaymentType();
            // getThirdType always sets bits 8 and 1 and adds 4 for aliPrePay, giving 9 or 13.
            paymentType.payType = getThirdType();
            paymentType.payee = 1; // 固定为1
            jsonObj.put("paymentType", paymentType);

            // order
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.orderId = SettingsHelper.getText(mEtOrderNo);
            orderInfo.externalNo = SettingsHelper.getText(mET_ExtarnalNO);
            // toPlainString keeps the amount out of exponent form: "1E+2" is sent as "100", and
            // "12.50" stays "12.50".
            orderInfo.orderAmount = new BigDecimal(mEtOrderMainAmount.getText().toString()).toPlainString();
            orderInfo.orderCurrency = SettingsHelper.getText(mEtOrderMainCurrency).toUpperCase();
            orderInfo.orderTitle = SettingsHelper.getText(mEtMainTitle);
            orderInfo.paySubTitle = SettingsHelper.getText(mEtSubTitle);
            orderInfo.autoApplyBill = is_auto_apply.isChecked() ? "1" : "0";
            jsonObj.put("order", orderInfo);

            // payRestrict
            PayRestrict payRestrict = new PayRestrict();
            // The white pay-way restriction is set only for the wechatAuth choice; otherwise
            // payRestrict is sent with its defaults.
            if (wechatAuth.isChecked()) {
                payRestrict.whitePayWays = "WechatScanCode";
            }
            jsonObj.put("payRestrict", payRestrict);

            // merchant
            MerchantInfo merchantInfo = new MerchantInfo();
            merchantInfo.busType = String.valueOf(mBusinessTypeEnum);
            merchantInfo.merchantId = SettingsHelper.getText(mEtMerchantID);
            jsonObj.put("merchant", merchantInfo);

            // payExtend
            PayExtend payExtend = new PayExtend();
            // wechatAuth attaches the fixed account info and preAuthCategory "1"; aliPrePay
            // attaches the extension JSON from getExtendJson and "2"; with neither checked both
            // fields stay null.
            if(wechatAuth.isChecked()){
                AccountInfo accountInfo = getAuthAccountInfo();
                payExtend.myAccountinfo = accountInfo;
            }else if(aliPrePay.isChecked()){
                payExtend.thirdPayExtendJson = getExtendJson();
            }
            if(wechatAuth.isChecked()){
                payExtend.preAuthCategory = "1";
            }else if(aliPrePay.isChecked()){
                payExtend.preAuthCategory = "2";
            }
            jsonObj.put("payExtend", payExtend);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        payToken = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj, SerializerFeature.WriteMapNullValue);
        return payToken;
    }

    /**
     * Returns a fixed test identity with ID type 1, used only for the wechatAuth pre-authorization
     * token.
     */
    private AccountInfo getAuthAccountInfo(){
        return getAccountInfo("李四", 1, "420111111111111111");
    }

    /**
     * Composes the third-party pay type as a bit set: 8 | 1 = 9 always, and 9 | 4 = 13 when
     * aliPrePay is checked.
     */
    private int getThirdType(){
        int thirdPayType = 0;
        thirdPayType |= 8;
        thirdPayType |= 1;
        if (aliPrePay.isChecked()) {
            thirdPayType |= 4;
        }
        return thirdPayType;
    }

    /**
     * Builds the ordinary-pay token body, reading some widgets directly and the member fields
     * checkData set (mLeaveTime, mSlaveCurrrency, activityKey, maxActivityCount,
     * deliveryFeeAmount). Any failure inside the try, such as BigDecimal on a bad amount or
     * Integer.parseInt on the staging count or coupon flag, returns null. The onCallback fallback
     * calls it without checkData, so there the member fields hold whatever the last check left.
     */
    private String makeOrdinaryPayToken() {
        com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
        String payToken = null;
        try {
            // Header
            RequestHeader header = new RequestHeader();
            header.requestId = mEtRequestID.getText().toString();
            header.uid = PayUser.INSTANCE.getUserId();
            jsonObj.put("header", header);

            // paymentType
            PaymentType paymentType = new PaymentType();
            paymentType.payType = getFastPayType();
            // payee is 2 when the sub pay type box is checked, else 1; getFastPayEntryJsonString
            // uses the same rule.
            paymentType.payee = mCbSubPayType.isChecked() ? 2 : 1;
            paymentType.autoPay = mPayAutoPayCb.isChecked();
            jsonObj.put("paymentType", paymentType);

            // order
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.orderId = SettingsHelper.getText(mEtOrderNo);
            orderInfo.externalNo = SettingsHelper.getText(mET_ExtarnalNO);
            // The amount field must hold a decimal number. An empty field makes BigDecimal throw
            // and no token is built.
            orderInfo.orderAmount = new BigDecimal(mEtOrderMainAmount.getText().toString()).toPlainString();
            orderInfo.orderCurrency = SettingsHelper.getText(mEtOrderMainCurrency).toUpperCase();
            // The exchange rate is always sent as "1".
            orderInfo.exchangeRate = "1";
            orderInfo.orderTitle = SettingsHelper.getText(mEtMainTitle);
            orderInfo.autoApplyBill = is_auto_apply.isChecked() ? "1" : "0";
            orderInfo.payDeadLine =mLeaveTime;
            orderInfo.orderAvailableTime =SettingsHelper.getText(availableTime);
            // displayTitle is itself a JSON string, so it is nested as text inside the order
            // object.
            orderInfo.displayTitle = genDisplayTitleJsonStr();
            orderInfo.displayAmount = SettingsHelper.getText(mEtOrderSlaveAmount);
            orderInfo.displayCurrency = mSlaveCurrrency;
            jsonObj.put("order", orderInfo);

            // payRestrict
            PayRestrict payRestrict = new PayRestrict();
            payRestrict.payWayTypes = SettingsHelper.getInt(mEtSupportPayType);
            payRestrict.subPayWayTypes = SettingsHelper.getInt(mEtSubSupportPayType);
            payRestrict.blackPayWayTypes = SettingsHelper.getInt(mEtBlackPayWayTypes);
            payRestrict.whitePayWays = SettingsHelper.getText(mEtWhiteList, null);
            payRestrict.blackPayWays = SettingsHelper.getText(mEtBlackList, null);
            String segmentList = SettingsHelper.getText(mEtSegmentList, null);
            // Card number segments are split on commas only; unlike getSegmentList no dash is
            // required or parsed, so "A,B" becomes the list ["A","B"].
            if (!TextUtils.isEmpty(segmentList)) {
                payRestrict.cardNumSegments = Arrays.asList(segmentList.split(","));
            }
            jsonObj.put("payRestrict", payRestrict);

            // merchant
            MerchantInfo merchantInfo = new MerchantInfo();
            merchantInfo.busType = mBusinessTypeEnum + "";
            merchantInfo.merchantId = SettingsHelper.getText(mEtMerchantID);
            merchantInfo.recallUrl = recallType;
            merchantInfo.notifyUrl = SettingsHelper.getText(etPayNotifyUrl);
            jsonObj.put("merchant", merchantInfo);

            // payExtend
            PayExtend payExtend = new PayExtend();
            payExtend.allowWechatDaifu = payTestFriendPay.isChecked();
            payExtend.productList = getProductList();
            payExtend.travelerList = getTravelerInfoModels();
            // Account info is attached only when at least one of its three fields has text.
            AccountInfo accountInfo = getMyAccountInfo();
            if (accountInfo != null) {
                payExtend.myAccountinfo = accountInfo;
            }
            InvoiceInfo invoiceInfo = new InvoiceInfo();
            invoiceInfo.needInvoice = mCbNeedInvoice.isChecked();
            // formatF2Y turns the stored fee back into a decimal, and toPlainString keeps it out
            // of exponent form.
            invoiceInfo.invoiceDeliveryFee = PayAmountUtils.INSTANCE.formatF2Y(deliveryFeeAmount.priceValue).toPlainString();
            invoiceInfo.includeInTotalPrice = deliveryFeeInclude;
            payExtend.invoiceInfo = invoiceInfo;
            payExtend.activityKey = activityKey;
            payExtend.activityMaxCount = maxActivityCount;
            // The staging count is sent when the field has text and parses to 0 or more; a
            // negative count is skipped, and non-numeric text throws, so the whole token becomes
            // null.
            if (!TextUtils.isEmpty(mET_StagingCount.getText())
                    && Integer.parseInt(mET_StagingCount.getText().toString()) >= 0) {
                payExtend.loanPayStageCount = mET_StagingCount.getText().toString();
            }

            if (!TextUtils.isEmpty(mTakeSpendSpecialParameter)) {
                payExtend.loanPayBusType = mTakeSpendSpecialParameter;
            }

            payExtend.cashReceiverRanch = SettingsHelper.getInt(mEtCashReceiveCity);
            payExtend.cashReceiveSite = SettingsHelper.getInt(mEtCashReceiveSite);

            // The coupon field is a flag: exactly 1 sets disableDiscount, blank counts as 0, and
            // non-numeric text throws, which returns null for the whole token.
            boolean canSupportCp = 1 == Integer.parseInt(
                    TextUtils.isEmpty(canSupportCoupons.getText().toString()) ? "0"
                            : canSupportCoupons.getText().toString());
            payExtend.disableDiscount = canSupportCp;
            payExtend.supportedDiscountIds = SettingsHelper.getText(canSupportCouponsKey);
            payExtend.goodstag = SettingsHelper.getText(mGoodsTag);
            payExtend.couponId = SettingsHelper.getText(mCouponID);
            payExtend.buSelectedDiscountKey = SettingsHelper.getText(mEtDiscountKey);
            payExtend.isIntegralGurantee = mCbIntegralGuarantee.isChecked() ? "1" : "0";
            String guaranteeAmount = SettingsHelper.getText(mEtIntegralGuaranteeAmoumt);
            if (!TextUtils.isEmpty(guaranteeAmount)) {
                // Parsing with BigDecimal means a non-numeric guarantee or participate amount also
                // fails the whole token.
                payExtend.integralGuranteeAmount = new BigDecimal(guaranteeAmount).toPlainString();
            }
            payExtend.attach = SettingsHelper.getText(etAttach);
            String participateDiscStr = SettingsHelper.getText(mEtOrderParticipateAmount);
            if (!TextUtils.isEmpty(participateDiscStr)) {
                payExtend.participateDiscAmount = new BigDecimal(participateDiscStr).toPlainString();
            }
            payExtend.payRemind = SettingsHelper.getText(etPayRemind) ;
            payExtend.selectedCardInstallmentBrand = SettingsHelper.getText(mSelectedCardInstallmentBrandView);
            payExtend.selectedCardInstallmentNum = SettingsHelper.getText(mSelectedCardInstallmentNumView);

            // A flag saved in the pay preferences under rapidHomeFragment switches payMode to
            // LOAN_PAY_FAST; when absent it reads as false and payMode is left unset.
            Boolean payMode = PaySPUtil.INSTANCE.getInfoInPaySP("rapidHomeFragment", false);
            if(payMode){
                payExtend.payMode = "LOAN_PAY_FAST";
            }
            jsonObj.put("payExtend", payExtend);


            // orderExtend
            OrderExtend orderExtend = new OrderExtend();
            orderExtend.backTip = SettingsHelper.getText(etExitTip);
            // orderSummary is null unless the additional-info checkbox is checked.
            orderExtend.orderSummary = getOrderSummary();
            orderExtend.onlineHelpURL = SettingsHelper.getText(mOnlineHelpURL);
            jsonObj.put("orderExtend", orderExtend);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        payToken = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj, SerializerFeature.WriteMapNullValue);
        return payToken;
    }

    /**
     * 构造displaytitle
     */
    private String genDisplayTitleJsonStr() {
        // Builds the display-title JSON for the chosen summary panel: summaryType 0, 1 and 2 map
        // to titleType 2, 1 and 3. customTitle is added only when a model was built, so an invalid
        // hotel panel yields just {"titleType":1}.
        int titleType = 0;
        List customTitle = null;
        switch (summaryType) {
            case 0:
                titleType = 2;
                ArrayList<PayCustomTitleModel> customTitleList = new ArrayList<PayCustomTitleModel>();
                String content, title, tag;
                // Null text counts as empty; a model is built only when at least one of content,
                // title and tag has text.
                content = etOrderContent.getText() == null ? "" : etOrderContent.getText().toString();
                title = etOrderTitle.getText() == null ? "" : etOrderTitle.getText().toString();
                tag = etOrderTag.getText() == null ? "" : etOrderTag.getText().toString();
                if (!StringUtil.emptyOrNull(content) || !StringUtil.emptyOrNull(title) || !StringUtil.emptyOrNull(tag)) {
                    PayCustomTitleModel model = new PayCustomTitleModel();
                    model.content = content;
                    model.tag = tag;
                    model.title = title;
                    int count = 1;
                    // The repeat count defaults to 1; any entered value outside 1 to 6 becomes 6,
                    // so 0 and 9 both give 6 while 3 stays 3. Non-numeric text throws
                    // NumberFormatException out of this method.
                    if (!TextUtils.isEmpty(mPaySummaryNum.getText().toString().trim())) {
                        count = Integer.parseInt(mPaySummaryNum.getText().toString().trim());
                        if (count > 6 || count < 1) {
                            count = 6;
                        }
                    }
                    // With an empty tag each copy is numbered: a count of 3 gives tags "1", "2"
                    // and "3". The shared model is changed before each clone, so each copy keeps
                    // the tag it had when cloned; a user-entered tag is repeated unchanged.
                    boolean isTagEmpty = StringUtil.emptyOrNull(model.tag);
                    for (int i = 0; i < count; i++) {
                        if (isTagEmpty) {
                            model.tag = (i + 1) + "";
                        }
                        try {
                            customTitleList.add((PayCustomTitleModel) model.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!CommonUtil.isListEmpty(customTitleList)) {
                    customTitle = customTitleList;
                }
                break;
            case 1:
                titleType = 1;
                PaymentHotelTitleModel hotelTitle = new PaymentHotelTitleModel();
                hotelTitle.checkin = etCheckinDate.getText() == null ? "" : etCheckinDate.getText().toString();
                hotelTitle.checkout = etCheckoutDate.getText() == null ? "" : etCheckoutDate.getText().toString();
                hotelTitle.night = etNightCount.getText() == null ? "" : etNightCount.getText().toString();
                hotelTitle.room = etRoomCount.getText() == null ? "" : etRoomCount.getText().toString();
                // The hotel and car models decide their own validity through isValid; an invalid
                // one leaves customTitle null.
                if (hotelTitle.isValid()) {
                    customTitle = new ArrayList();
                    customTitle.add(hotelTitle);
                }
                break;
            case 2:
                titleType = 3;
                CustomCarTitle car = new CustomCarTitle();
                car.carModel = mEtCarModel.getText() == null ? "" : mEtCarModel.getText().toString();
                car.useDuration = mEtUseCarDuration.getText() == null ? "" : mEtUseCarDuration.getText().toString();
                car.takeCarAddress = mEtTakeCarAddress.getText() == null ? "" : mEtTakeCarAddress.getText().toString();
                car.takeCarTime = mEtTakeCarTime.getText() == null ? "" : mEtTakeCarTime.getText().toString();
                car.recarTime = mEtReturnCarTime.getText() == null ? "" : mEtReturnCarTime.getText().toString();
                car.recarAddress = mEtReturnCarAddress.getText() == null ? "" : mEtReturnCarAddress.getText().toString();
                if (car.isValid()) {
                    customTitle = new ArrayList();
                    customTitle.add(car);
                }
                break;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("titleType", titleType);
            // customTitle is serialised by fastjson and stored as a string value, so a reader must
            // parse it a second time.
            if (!CommonUtil.isListEmpty(customTitle)) {
                jo.put("customTitle", JSON.toJSONString(customTitle));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Reads each insurance row of llInsurances into a ProductInfo for the token's productList.
     * Rows with a blank amount are skipped and a blank currency becomes "CNY"; the amount keeps
     * its decimal text through BigDecimal, and a non-numeric amount throws out of the loop. Rows
     * are read by index in the order btnAddIns appended them.
     */
    private ArrayList getProductList(){
        int children = llInsurances.getChildCount();
        ArrayList<ProductInfo> productInfos = new ArrayList<>();
        for(int i=0; i<children; ++i){
            ProductInfo info = new ProductInfo();
            View view = llInsurances.getChildAt(i);
            EditText providerET  = (EditText)Views.findViewById(view, R.id.et_provider);
            EditText amountET  = (EditText)Views.findViewById(view, R.id.et_amount);
            EditText currencyET  = (EditText)Views.findViewById(view, R.id.et_currency);
            String amount = "";
            // If a row lacks the amount view, the exception here is swallowed and the amount stays
            // blank, so the row is skipped.
            try{
                amount = amountET.getText().toString().trim();
            }catch (Exception e){}
            if(TextUtils.isEmpty(amount)){
                continue;
            }
            String currency = currencyET.getText().toString();
            if(StringUtil.emptyOrNull(currency)){
                currency = "CNY";
            }
            info.amount = new BigDecimal(amount).toPlainString();
            info.provider = providerET.getText().toString().trim();
            info.currency = currency;
            productInfos.add(info);
        }
        return productInfos;
    }

    /**
     * Plain factory; each caller decides which text becomes the name, the integer ID type and the
     * ID number.
     */
    private AccountInfo getAccountInfo(String name, int type, String idNum){
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.name = name;
        accountInfo.idCardType = type;
        accountInfo.idCardNumber = idNum;
        return accountInfo;
    }

    /**
     * Collects up to two traveler entries from the two type/number field pairs, with a fixed name
     * for each. A pair is used only when both its type and number have text, and the type must be
     * an integer or Integer.valueOf throws. Returns null rather than an empty list when neither
     * pair is filled, so the bundle path checks with isListEmpty first.
     */
    private ArrayList<AccountInfo> getTravelerInfoModels() {
        String type = mTravlerIdTypeOneET.getText().toString().trim();
        ArrayList<AccountInfo> list = null;
        if (!TextUtils.isEmpty(type)) {
            String num = mTravlerIdNoOneET.getText().toString().trim();
            if (!TextUtils.isEmpty(num)) {
                list = new ArrayList<>();
                AccountInfo accountInfo = getAccountInfo("张三", Integer.valueOf(type), num);
                list.add(accountInfo);
            }
        }
        type = mTravlerIdTypeTwoET.getText().toString().trim();
        if (!TextUtils.isEmpty(type)) {
            String num = mTravlerIdNoTwoET.getText().toString().trim();
            if (!TextUtils.isEmpty(num)) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                AccountInfo accountInfo = getAccountInfo ("李四",Integer.valueOf(type), num);
                list.add(accountInfo);
            }
        }
        CommonUtil.isListEmpty(list);
        return list;
    }

    /**
     * Packs the form into the Bundle that initPay receives for ordinary SDK pay. Booleans travel
     * as 0/1 ints and amounts as the formatY2F-converted longs, while free text is read directly
     * from the widgets. It relies on checkData having run, since mOrderId, mMainAmount,
     * mSupportPayType and the list snapshots come from there.
     */
    private Bundle getOridinaryPayInfoString() {
        Bundle bundle = new Bundle();
        bundle.putLong("order_id", mOrderId);
        bundle.putInt("order_businesstype", mBusinessTypeEnum);
        bundle.putString("order_title", mEtMainTitle.getText().toString().trim());
        bundle.putString("order_subtitle", mEtSubTitle.getText().toString().trim());
        bundle.putLong("order_main_amount", mMainAmount);
        bundle.putString("order_main_currency", mMainCurrency);
        bundle.putString("order_slave_currency", mSlaveCurrrency);
        bundle.putLong("order_slave_amount", mSlaveAmount);
        bundle.putString("order_external_no", mET_ExtarnalNO.getText().toString());
        bundle.putString("recall_type", mEtRecallType.getText().toString());
        bundle.putInt("invoice_isneed", mCbNeedInvoice.isChecked() ? 1 : 0);
        bundle.putLong("invoice_deliveryfee", deliveryFeeAmount.priceValue);
        bundle.putInt("invoice_include_in_totalprice", deliveryFeeInclude ? 1 : 0);
        // usetype is 2 for guarantee and 1 for pay.
        bundle.putInt("usetype", mPayType == BasicUseTypeEnum.Guarantee ? 2 : 1);
        bundle.putInt("subpaytype", mCbSubPayType.isChecked() ? 1 : 0);
        bundle.putInt("restrict_paytype", mSupportPayType);
        bundle.putInt("restrict_subpaytype", mSubSupportPayType);
        bundle.putString("restric_cardnumsegmentlist", mSegmentList);
        bundle.putString("restric_payway_whiteList", mWhiteList);
        bundle.putString("restric_payway_blacklist", mBlackList);// "10,11"
        bundle.putString("instruction_creditcard", "");
        // lastguranteeday is first written empty and replaced with mLeaveTime further down, so the
        // later value wins.
        bundle.putString("lastguranteeday", "");
        bundle.putInt("is_preauth", mIsPreAuthorization ? 1 : 0);
        bundle.putInt("is_cardrisk", riskCtrl.isChecked() ? 1 : 0);
        bundle.putInt("is_realtimepay", realTimePay.isChecked() ? 1 : 0);
        bundle.putInt("is_autoapplybill", is_auto_apply.isChecked() ? 1 : 0);
        bundle.putInt("autoPay", mPayAutoPayCb.isChecked() ? 1 : 0);
        bundle.putInt("is_integralgurantee", mCbIntegralGuarantee.isChecked() ? 1 : 0);
        // The guarantee amount is converted and sent even when the integral guarantee box is
        // unchecked.
        bundle.putLong("integral_guranteeamount", PayAmountUtils.INSTANCE.formatY2F(mEtIntegralGuaranteeAmoumt.getText().toString()));
        String receiveCityStr = mEtCashReceiveCity.getEditableText().toString();
        // The receive branch uses toInt with an explicit 0 default, while the site uses the
        // single-argument overload.
        int receivedCityCode = StringUtil.toInt(receiveCityStr,0);
        bundle.putInt("cash_receiver_ranch", receivedCityCode);
        String receiveSiteStr = mEtCashReceiveSite.getEditableText().toString();
        int receivedSiteCode = StringUtil.toInt(receiveSiteStr);
        bundle.putInt("cash_receive_site", receivedSiteCode);
        bundle.putString("activity_key", activityKey);
        bundle.putInt("activity_maxcount",maxActivityCount);
        bundle.putInt("is_aboard_booking", 0);
        bundle.putInt("pay_source_type", 1);
        String timeoutStr = mEtTimeOut.getText().toString();
        bundle.putInt("timeout", StringUtil.toInt(timeoutStr));
        bundle.putString("orderAvailableTime", availableTime.getText().toString());
        bundle.putString("onlineHelpURL", mOnlineHelpURL.getText().toString());
        bundle.putString("goodstag", mGoodsTag.getText().toString());
        bundle.putString("couponID", mCouponID.getText().toString());
        int ret = 0;
        // Unlike the token builder, a non-numeric coupon flag is caught here and sent as
        // restrict_bit 0.
        try {
            ret = Integer.parseInt(TextUtils.isEmpty(canSupportCoupons.getText().toString()) ? "0"
                    : canSupportCoupons.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("restrict_bit", ret);
        bundle.putString("discount_id_list", canSupportCouponsKey.getText().toString());
        bundle.putString("lastguranteeday", mLeaveTime);
        // order_summary carries the model object with its spans and nested details, unlike the
        // flattened JSON from getOrderSummary.
        if (mCbAddtional.isChecked()) {
            PayOrderAdditionalInfoModel model = getAdditionInfoModel();
            if (model != null) {
                bundle.putSerializable("order_summary", model);
            }
        }
        ArrayList<AccountInfo> travelerInfoModels = getTravelerInfoModels();
        if (!CommonUtil.isListEmpty(travelerInfoModels)) {
            bundle.putSerializable("traveler_info", travelerInfoModels);
        }

        // The staging count and bus type go out only when the count has text, the staging box is
        // checked, the special parameter is set and the count parses to 0 or more; the conditions
        // short-circuit in that order, so parseInt runs only after the other three pass.
        if (!TextUtils.isEmpty(mET_StagingCount.getText())
                && mPayStagingContentCb.isChecked() && !TextUtils.isEmpty(mTakeSpendSpecialParameter)
                && Integer.parseInt(mET_StagingCount.getText().toString()) >= 0) {
            int stage_count = Integer.parseInt(mET_StagingCount.getText().toString());
            bundle.putInt("qunar_stage_count", stage_count);
            bundle.putString("qunar_bus_type", mTakeSpendSpecialParameter);
        }
        // custom_title may be null when the selected summary panel produced no model.
        bundle.putSerializable("custom_title", genCustomTitleList());

        // pay_remind is always a list, empty unless the remind field holds a JSON array of
        // objects.
        bundle.putSerializable("pay_remind", (ArrayList) jsonArray2List(etPayRemind.getText() == null ? "" : etPayRemind.getText().toString()));
        bundle.putString("backTip", etExitTip.getText() == null ? "" : etExitTip.getText().toString());
        bundle.putString("paymentNotifyUrl", etPayNotifyUrl.getText() == null ? "" : etPayNotifyUrl.getText().toString());
        // 保险信息
        bundle.putSerializable("insurance_infos", getInsuranceInfos());
        bundle.putString("attach", etAttach.getText().toString().trim());
        AccountInfo myAccountInfo = getMyAccountInfo();
        // participateDiscAmount is the formatY2F-converted long set by checkData.
        bundle.putLong("participateDiscAmount",mParticipateDiscAmount);

        return bundle;
    }

    /**
     * Returns null when all three account fields are empty; otherwise the myaccountId text becomes
     * the integer ID type (0 when not numeric) and the myaccountTypeNum text becomes the ID
     * number.
     */
    private AccountInfo getMyAccountInfo(){
        if(!TextUtils.isEmpty(myaccountName.getText().toString())
                || !TextUtils.isEmpty(myaccountId.getText().toString())
                || !TextUtils.isEmpty(myaccountTypeNum.getText().toString())) {
            Integer num = 0;
            try{
                num = Integer.valueOf(myaccountId.getText().toString());
            }catch (NumberFormatException e){}
            return getAccountInfo(myaccountName.getText().toString(), num, myaccountTypeNum.getText().toString());
        }
        return null;
    }

    /**
     * Reads the same rows as getProductList, but into InsuranceInfoModel with a long amount from
     * formatY2F. Rows whose amount is zero, negative or fails to convert are skipped, since a
     * caught exception leaves the amount at 0; a blank currency becomes "CNY".
     */
    private ArrayList getInsuranceInfos() {
        int children = llInsurances.getChildCount();
        ArrayList<InsuranceInfoModel> infos = new ArrayList<>();
        for(int i=0; i<children; ++i){
            InsuranceInfoModel info = new InsuranceInfoModel();
            View view = llInsurances.getChildAt(i);
            EditText providerET  = (EditText)Views.findViewById(view, R.id.et_provider);
            EditText amountET  = (EditText)Views.findViewById(view, R.id.et_amount);
            EditText currencyET  = (EditText)Views.findViewById(view, R.id.et_currency);
            long amount = 0;
            try{
                String amountStr = amountET.getText().toString().trim();
                amount = PayAmountUtils.INSTANCE.formatY2F(amountStr);
            }catch (Exception e){}
            if(amount <= 0){
                continue;
            }
            String provider = "";
            try{
                provider = providerET.getText().toString().trim();
            }catch (Exception e){}
            String currency = currencyET.getText().toString();
            if(StringUtil.emptyOrNull(currency)){
                currency = "CNY";
            }
            info.amount = amount;
            info.provider = provider;
            info.currency = currency;
            infos.add(info);
        }
        return infos;
    }

    /**
     * Builds the same title data as genDisplayTitleJsonStr, but as model objects for the bundle,
     * with the same count rule (outside 1 to 6 becomes 6) and tag numbering. The car branch here
     * uses PaymentCarTitleModel with lower-case field names while the JSON path uses
     * CustomCarTitle, so a change to one path has to be repeated in the other. Returns null when
     * the selected panel yields no valid model.
     */
    private ArrayList genCustomTitleList() {
        switch (summaryType) {
            case 0:
                ArrayList<PayCustomTitleModel> customTitleList = new ArrayList<PayCustomTitleModel>();
                String content, title, tag;
                content = etOrderContent.getText() == null ? "" : etOrderContent.getText().toString();
                title = etOrderTitle.getText() == null ? "" : etOrderTitle.getText().toString();
                tag = etOrderTag.getText() == null ? "" : etOrderTag.getText().toString();
                if (!StringUtil.emptyOrNull(content) || !StringUtil.emptyOrNull(title) || !StringUtil.emptyOrNull(tag)) {
                    PayCustomTitleModel model = new PayCustomTitleModel();
                    model.content = content;
                    model.tag = tag;
                    model.title = title;
                    int count = 1;
                    if (!TextUtils.isEmpty(mPaySummaryNum.getText().toString().trim())) {
                        count = Integer.parseInt(mPaySummaryNum.getText().toString().trim());
                        if (count > 6 || count < 1) {
                            count = 6;
                        }
                    }
                    boolean isTagEmpty = StringUtil.emptyOrNull(model.tag);
                    for (int i = 0; i < count; i++) {
                        if (isTagEmpty) {
                            model.tag = (i + 1) + "";
                        }
                        try {
                            customTitleList.add((PayCustomTitleModel) model.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!CommonUtil.isListEmpty(customTitleList)) {
                    return customTitleList;
                }
                break;
            case 1:
                PaymentHotelTitleModel hotelTitle = new PaymentHotelTitleModel();
                hotelTitle.checkin = etCheckinDate.getText() == null ? "" : etCheckinDate.getText().toString();
                hotelTitle.checkout = etCheckoutDate.getText() == null ? "" : etCheckoutDate.getText().toString();
                hotelTitle.night = etNightCount.getText() == null ? "" : etNightCount.getText().toString();
                hotelTitle.room = etRoomCount.getText() == null ? "" : etRoomCount.getText().toString();
                if (hotelTitle.isValid()) {
                    ArrayList list = new ArrayList();
                    list.add(hotelTitle);
                    return list;
                }
                break;
            case 2:
                PaymentCarTitleModel car = new PaymentCarTitleModel();
                car.carmodel = mEtCarModel.getText() == null ? "" : mEtCarModel.getText().toString();
                car.useduration = mEtUseCarDuration.getText() == null ? "" : mEtUseCarDuration.getText().toString();
                car.takecaraddress = mEtTakeCarAddress.getText() == null ? "" : mEtTakeCarAddress.getText().toString();
                car.takecartime = mEtTakeCarTime.getText() == null ? "" : mEtTakeCarTime.getText().toString();
                car.recartime = mEtReturnCarTime.getText() == null ? "" : mEtReturnCarTime.getText().toString();
                car.recaraddress = mEtReturnCarAddress.getText() == null ? "" : mEtReturnCarAddress.getText().toString();
                if (car.isValid()) {
                    ArrayList list = new ArrayList();
                    list.add(car);
                    return list;
                }
                break;
        }
        return null;
    }

    /**
     * Parses the pay remind text into PayRemindModel items. Only text starting with "[" is parsed;
     * entries that are not objects are skipped, missing keys keep the model defaults, and text
     * that is not a valid array leaves the list empty. Example: [{"text":"a","isred":true},1]
     * gives one item with text "a" and isRed true.
     */
    private List jsonArray2List(String content) {
        List list = new ArrayList();
        if (!StringUtil.emptyOrNull(content) && content.startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(content);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (null != jsonObject) {
                        PayRemindModel remindModel = new PayRemindModel();
                        if (jsonObject.has("isbold")) {
                            remindModel.isBold = jsonObject.optBoolean("isbold");
                        }

                        if (jsonObject.has("isred")) {
                            remindModel.isRed = jsonObject.optBoolean("isred");
                        }

                        if (jsonObject.has("text")) {
                            remindModel.text = jsonObject.optString("text");
                        }
                        list.add(remindModel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Builds the JSON string passed to initFastPay for payEntry 3 from the fields checkData filled
     * and from mPaymentCacheBean's restriction model, so setPaymentInfo must fill a fresh bean
     * first, as commitData does. A JSONException stops filling at the failing key, but the partly
     * filled object is still returned.
     */
    private String getFastPayEntryJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is put as null, so requestid is absent from the
            // output.
            jsonObject.put("requestid", null);
            jsonObject.put("paytype", getFastPayType());
            jsonObject.put("payee", mCbSubPayType.isChecked() ? 2 : 1);
            jsonObject.put("bustype", mBusinessTypeEnum);
            jsonObject.put("oid", mOrderId);
            jsonObject.put("odesc", mMainTitle);
            jsonObject.put("currency", mMainCurrency);
            jsonObject.put("oamount", mMainAmount);
            jsonObject.put("sback", "");
            // extno repeats the order id as text.
            jsonObject.put("extno", mOrderId + "");// 扩展订单号
            jsonObject.put("recall", mEtRecallType.getText().toString());
            jsonObject.put("isrealtimepay", realTimePay.isChecked());
            jsonObject.put("isneedcardrisk", riskCtrl.isChecked());
            jsonObject.put("autoalybil", is_auto_apply.isChecked());
            jsonObject.put("isNeedInvoice", mCbNeedInvoice.isChecked() ? 1 : 0);// 是否需要发票,0为不需要,1为需要
            jsonObject.put("includeInTotalPrice", deliveryFeeInclude ? 1 : 0);// 快递费是否计入总价,0为否,1为是
            jsonObject.put("invoiceDeliveryFee", deliveryFeeAmount.priceValue + "");// 发票快递费用
            // The bit maps come from setPayRestrictEntityModel, which copied mSupportPayType and
            // mSubSupportPayType.
            jsonObject.put("payTypeBitMap", mPaymentCacheBean.payRestrictModel.payTypeList);
            jsonObject.put("subTypeBitMap", mPaymentCacheBean.payRestrictModel.subTypeList);
            jsonObject.put("cardInfoId", preCardInfoId);
            jsonObject.put("sCardInfoId", preSCardInfoId);
            jsonObject.put("payCategory", prePayCategory);
            jsonObject.put("payTitle", mMainTitle);
            jsonObject.put("paySubTitle", mSubTitle);
            jsonObject.put("merchantID", mMerchantID);
            jsonObject.put("subOrderType", mSubOrderTypeEt.getText().toString());
            jsonObject.put("showOrderAmount", mFastShowAmount.isChecked());
            jsonObject.put("scene", mETScene.getText().toString());
            // The insurance list is turned into fastjson text and parsed back into a fastjson
            // array, which is a List and so can seed an org.json JSONArray.
            jsonObject.putOpt("insuranceInfos", new JSONArray(com.alibaba.fastjson.JSONObject.parseArray(JSON.toJSONString(getInsuranceInfos()))));
            jsonObject.put("bizParam", etSignAndPayBizParams.getText().toString());
            jsonObject.put("paymentNotifyUrl", etPayNotifyUrl.getText() == null ? "" : etPayNotifyUrl.getText().toString());
            jsonObject.put("goodstag", mGoodsTag.getText().toString());
            jsonObject.put("qunar_stage_count", mET_StagingCount.getText().toString());
            jsonObject.put("qunar_bus_type", mTakeSpendSpecialParameter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Builds the fast-pay token body, used by getPayToken for every entry other than 0 and 2.
     * Restrictions come from mSupportPayType and mSubSupportPayType as parsed by checkData rather
     * than from the widgets. Any exception, such as a non-numeric amount or staging count, returns
     * null.
     */
    private String makeFastPayToken() {
        com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
        String payToken = null;
        try {
            // Header
            RequestHeader header = new RequestHeader();
            header.requestId = mEtRequestID.getText().toString();
            header.uid = PayUser.INSTANCE.getUserId();
            header.scene = "IQP";
            // The channel is set only when the host-app check passes, and the original channel
            // copies it.
            header.uidChannel = CtripPayInit.INSTANCE.isQunarApp() ? "QUNAR" : "";
            header.uidOriginalChannel = header.uidChannel;
            jsonObj.put("header", header);

            // paymentType
            PaymentType paymentType = new PaymentType();
            // Fixed at 17, which is 0x10 | 1, the same bits getFastPayType gives for pay with
            // post-pay; this token does not call getFastPayType.
            paymentType.payType = 17;
            paymentType.payee = 1; // 固定为1
            jsonObj.put("paymentType", paymentType);

            // order
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.orderId = SettingsHelper.getText(mEtOrderNo);
            orderInfo.orderAmount = new BigDecimal(mEtOrderMainAmount.getText().toString()).toPlainString();
            orderInfo.orderCurrency = SettingsHelper.getText(mEtOrderMainCurrency).toUpperCase();
            orderInfo.orderTitle = SettingsHelper.getText(mEtMainTitle);
            orderInfo.subOrderType = SettingsHelper.getText(mSubOrderTypeEt);
            orderInfo.paySubTitle = SettingsHelper.getText(mEtSubTitle);
            orderInfo.showOrderAmount = mFastShowAmount.isChecked();
            if (CtripPayInit.INSTANCE.isQunarApp()) {
                orderInfo.promiseNo = "QUNAR";
            }
            jsonObj.put("order", orderInfo);

            // payRestrict
            PayRestrict payRestrict = new PayRestrict();
            payRestrict.payWayTypes = mSupportPayType;
            payRestrict.subPayWayTypes = mSubSupportPayType;
            jsonObj.put("payRestrict", payRestrict);

            // merchant
            MerchantInfo merchantInfo = new MerchantInfo();
            merchantInfo.busType = mBusinessTypeEnum+"";
            merchantInfo.merchantId = SettingsHelper.getText(mEtMerchantID);
            merchantInfo.notifyUrl = SettingsHelper.getText(etPayNotifyUrl);
            jsonObj.put("merchant", merchantInfo);

            // payExtend
            PayExtend payExtend = new PayExtend();
            payExtend.productList = getProductList();

            InvoiceInfo invoiceInfo = new InvoiceInfo();
            invoiceInfo.needInvoice = mCbNeedInvoice.isChecked();
            invoiceInfo.invoiceDeliveryFee = PayAmountUtils.INSTANCE.formatF2Y(deliveryFeeAmount.priceValue).toPlainString();
            invoiceInfo.includeInTotalPrice = deliveryFeeInclude;
            payExtend.invoiceInfo = invoiceInfo;
            payExtend.selectedPayCategory = String.valueOf(prePayCategory);
            // The selected card id is sent as the raw trimmed text, not split into numeric and
            // text ids as checkData does.
            payExtend.selectedCardInfoId = mCardInfoId.getText().toString().trim();
            payExtend.bizParam = SettingsHelper.getText(etSignAndPayBizParams);
            // Same four-part staging condition as the bundle path, evaluated in the same order.
            if (!TextUtils.isEmpty(mET_StagingCount.getText())
                    && mPayStagingContentCb.isChecked()
                    && !TextUtils.isEmpty(mTakeSpendSpecialParameter)
                    && Integer.parseInt(mET_StagingCount.getText().toString()) >= 0) {
                payExtend.loanPayStageCount = mET_StagingCount.getText().toString();
                payExtend.loanPayBusType = mTakeSpendSpecialParameter;
            }
            payExtend.supportNormalPay = mShowRegularyPay.isChecked();
            payExtend.authFailMsg = SettingsHelper.getText(mSignThirdFailErrorText);
            jsonObj.put("payExtend", payExtend);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        payToken = com.alibaba.fastjson.JSONObject.toJSONString(jsonObj, SerializerFeature.WriteMapNullValue);

        return payToken;
    }

    /**
     * Builds the pay type bit set: 1 for pay or 2 for guarantee, 4 for pre-authorization, 8 for
     * pre-pay or 0x10 for post-pay from the radio group, and 0x20 for integral guarantee. Example:
     * pay with pre-pay and nothing else gives 1 | 8 = 9; guarantee with pre-authorization,
     * post-pay and integral guarantee gives 2 | 4 | 16 | 32 = 54.
     */
    private int getFastPayType() {
        int type = 0;
        if (mPayType == BasicUseTypeEnum.Pay) {
            type |= 1;
        } else if (mPayType == BasicUseTypeEnum.Guarantee) {
            type |= 2;
        }
        if (mIsPreAuthorization) {
            type |= 4;
        }
        int id = mPreOrAfterPayRg.getCheckedRadioButtonId();
        if (id == R.id.paytest_prePay_rb) {
            type |= 8;
            // Setting one of 8 and 0x10 clears the other, so the result never holds both.
            if ((type & 0x10) == 0x10) {
                type -= 16;
            }
        } else if (id == R.id.paytest_afterPay_rb) {
            type |= 0x10;
            if ((type & 8) == 8) {
                type -= 8;
            }
        }
        if (mCbIntegralGuarantee.isChecked()) {
            type |= 0x20;
        }
        return type;
    }

    /**
     * Fills the bean's restriction model from the list snapshots and the pay-type bits set by
     * checkData.
     */
    private void setPayRestrictEntityModel(PayRestrictEntityModel model) {
        model.blackPaymentWayIDList = getBlackList();
        model.whitePaymentWayIDList = getWhiteList();
        model.cardNumSegmentList = getSegmentList();
        model.payTypeList = mSupportPayType;
        model.subTypeList = mSubSupportPayType;
    }

    /**
     * Turns the comma-separated white list snapshot into one entity per item, kept verbatim; an
     * empty snapshot gives an empty list. getBlackList below does the same for the black list.
     */
    private ArrayList<WhitePaymentWayEntityModel> getWhiteList() {
        ArrayList<WhitePaymentWayEntityModel> whiteList = new ArrayList<WhitePaymentWayEntityModel>();
        ArrayList<String> list = getListFromStr(mWhiteList);
        for (int i = 0; i < list.size(); i++) {
            WhitePaymentWayEntityModel whitePaymentWay = new WhitePaymentWayEntityModel();
            whitePaymentWay.whitePaymentWayID = list.get(i);
            whiteList.add(whitePaymentWay);
        }
        return whiteList;
    }

    private ArrayList<BlackPaymentWayEntityModel> getBlackList() {
        ArrayList<BlackPaymentWayEntityModel> blackList = new ArrayList<BlackPaymentWayEntityModel>();
        ArrayList<String> list = getListFromStr(mBlackList);
        for (int i = 0; i < list.size(); i++) {
            BlackPaymentWayEntityModel blackPaymentWay = new BlackPaymentWayEntityModel();
            blackPaymentWay.blackPaymentWayID = list.get(i);
            blackList.add(blackPaymentWay);
        }
        return blackList;
    }

    /**
     * Parses the segment snapshot as comma-separated items of the form id-start-end. A non-empty
     * snapshot without any '-' is refused with a toast and an empty list. Example:
     * "12-4000-4999,13-5000" gives {12, 4000, 4999} and {13, 5000, null}; an item with no dash,
     * allowed when another item has one, sets only the id.
     */
    private ArrayList<CardNumSegmentEntityModel> getSegmentList() {
        ArrayList<CardNumSegmentEntityModel> list = new ArrayList<CardNumSegmentEntityModel>();
        if (!StringUtil.emptyOrNull(mSegmentList) && !mSegmentList.contains("-")) {
            CommonUtil.showToast("限卡信息需要以”-“分隔");
            return list;
        }
        ArrayList<String> arrayList = getListFromStr(mSegmentList);
        for (int i = 0; i < arrayList.size(); i++) {
            CardNumSegmentEntityModel temp = new CardNumSegmentEntityModel();
            String[] array = arrayList.get(i).split("-");
            if (array.length > 0) {
                temp.cNPayMentWayID = array[0];
                if (array.length > 1) {
                    temp.startNumber = array[1];
                    if (array.length > 2) {
                        temp.endNumber = array[2];
                    }
                }
            }
            list.add(temp);
        }
        return list;
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; String.split drops
     * trailing empty items, and empty or null input returns an empty list.
     */
    private ArrayList<String> getListFromStr(String commaSeparated) {
        ArrayList<String> arrayList = new ArrayList<String>();
        if (TextUtils.isEmpty(commaSeparated)) {
            return arrayList;
        }
        String[] array = commaSeparated.split(",");
        for (int i = 0; i < array.length; i++) {
            arrayList.add(array[i]);
        }
        return arrayList;
    }

    //累加附加信息
    private PayOrderAdditionalInfoModel getAdditionInfoModel() {
        // Assembles the order_summary model from the fixed sample title, content and detail list;
        // no form field is read.
        PayOrderAdditionalInfoModel parentModel = new PayOrderAdditionalInfoModel();
        parentModel.setDescriptionTitle(getDescriptionTitle());
        parentModel.setDectriptionContent(getDescriptionContent());

        ArrayList<PayOrderAdditionalDetailInfoModel> detailList = getDetailInfoModelList();
        parentModel.detailInfoList = detailList;
        return parentModel;
    }

    //累加附加信息
    private SpannableString getDescriptionTitle() {
        // Fixed two-line sample title: the text appearance style spans all of it and bold covers
        // its first four characters.
        SpannableString title = new SpannableString("文字说明标题\r\n换行");
        TextAppearanceSpan textSpan = new TextAppearanceSpan(getActivity(), R.style.pay_text_14_666666);
        title.setSpan(textSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        title.setSpan(styleSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return title;
    }

    //累加附加信息
    private SpannableString getDescriptionContent() {
        SpannableString content = new SpannableString("文字说明内容文字说明内容文字说明内容文字说明内容文字说明内容文字说明内容");
        return content;
    }

    //累加附加信息
    private ArrayList<PayOrderAdditionalDetailInfoModel> getDetailInfoModelList() {
        // Fixed sample data: two plain rows and a third row whose subDetailInfoList holds two
        // children, for exercising nested details in the bundle path.
        ArrayList<PayOrderAdditionalDetailInfoModel> parentList = new ArrayList<>();
        PayOrderAdditionalDetailInfoModel parentModel = new PayOrderAdditionalDetailInfoModel();
        parentModel.name = "人数";
        parentModel.value = "成人两位";
        parentList.add(parentModel);

        PayOrderAdditionalDetailInfoModel parentModel2 = new PayOrderAdditionalDetailInfoModel();
        parentModel2.name = "发票";
        parentModel2.value = "需要";
        parentModel2.remark = "新增remark新增remark新增remark新增remark";
        parentList.add(parentModel2);

        PayOrderAdditionalDetailInfoModel parentModel3 = new PayOrderAdditionalDetailInfoModel();
        parentModel3.name = "费用明细";
        ArrayList<PayOrderAdditionalDetailInfoModel> childList = new ArrayList<>();
        PayOrderAdditionalDetailInfoModel childModel0 = new PayOrderAdditionalDetailInfoModel();
        childModel0.name = "基本团费";
        childModel0.value = "¥400.00/人x2";
        childModel0.remark = "成人¥400.00/人";
        childList.add(childModel0);
        PayOrderAdditionalDetailInfoModel childModel1 = new PayOrderAdditionalDetailInfoModel();
        childModel1.name = "附件费";
        childModel1.value = "¥400.00/人x2";
        childModel1.remark = "保险¥200.00/人；门票¥300.00/人；保险¥200.00/人；门票¥300.00/人；";
        childList.add(childModel1);
        parentModel3.subDetailInfoList = childList;
        parentList.add(parentModel3);
        return parentList;
    }

    /**
     * Reloads the test-case files into the spinner and hides the spinner when there are none. The
     * keys come from a HashMap, so the listed order is not the directory order and may differ
     * between loads. Selecting an item replaces jsonString and tries to parse it into jsonObj.
     */
    private void refreshHybridTestCaseList() {
        final HashMap<String, String> mapData = getHybridTestCaseMap();

        String[] caseList = new String[mapData.keySet().size()];
        final String[] hybridTestCaseList = mapData.keySet().toArray(caseList);


        if (hybridTestCaseList.length < 1) {
            hybridTestFileSpinner.setVisibility(View.GONE);
            return;
        } else {
            hybridTestFileSpinner.setVisibility(View.VISIBLE);
        }

        // Uses the platform's simple spinner item layout, with the key array order as display
        // order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, hybridTestCaseList);

        hybridTestFileSpinner.setAdapter(adapter);
        hybridTestFileSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                jsonString = mapData.get(hybridTestCaseList[position]);
                try {
                    // On a parse failure jsonString still changes while jsonObj keeps its earlier
                    // value, so the two commit buttons can act on different cases.
                    jsonObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Requires a businessCode key; a file without one only produces a toast.
     */
    private void runH5Test(JSONObject testCase) {
        if (testCase.has("businessCode")) {
            String businessCode = "";

            try {
                businessCode = testCase.getString("businessCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            CommonUtil.showToast("选择文件不正确,当前文件不含businessCode");
        }
    }

    /**
     * Acts only when the token checkbox is unchecked, and the text must contain the "====="
     * separator or a toast is shown.
     */
    private void runH5TestWhthString(String jsonStr) {
        if (!h5TokenCheckBox.isChecked()) {
            String[] array;
            // The first part is used as a URL template; later parts are Base64-encoded and
            // URL-encoded before substitution.
            if (jsonStr.contains("=====")) {
                array = jsonStr.split("=====");
                String url = array[0];
                try {
                    // Flag 0 is Base64.DEFAULT, whose output contains '+', '/' and line breaks,
                    // which is why the result is URL-encoded before it replaces the PPPPAA
                    // placeholder.
                    String domStr = Base64.encodeToString(array[1].getBytes(), 0);
                    url = url.replace("PPPPAA", URLEncoder.encode(domStr, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String successStr = Base64.encodeToString(array[2].getBytes(), 0);
                    url.replace("AAYYYY", URLEncoder.encode(successStr, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showToast("选择文件不正确,当前文件不含=====");
            }
        }
    }

    /**
     * Reads every entry of the h5testcase folder under the external directory into a map from file
     * name to full text. A missing folder gives a toast and an empty map; entries that cannot be
     * opened or read, such as subfolders, are skipped after their stack trace is printed.
     * ByteArrayOutputStream.toString decodes with the platform default charset.
     */
    private HashMap<String, String> getHybridTestCaseMap() {
        HashMap<String, String> caseMap = new HashMap<>();
        String dirPath = FileUtil.getExternalDirPath() + "/h5testcase/";
        File dictionary = new File(dirPath);

        if (!dictionary.exists()) {
            CommonUtil.showToast("请在" + dirPath + "文件夹下添加测试用例");
            return caseMap;
        }

        File[] fileList = dictionary.listFiles();
        if (fileList != null && fileList.length > 0) {

            // Each file is read fully into memory in 1024-byte chunks.
            for (File file : fileList) {
                String fileName = file.getName();
                try {
                    FileInputStream fis = new FileInputStream(file);

                    final int BUFFER_SIZE = 1024;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readLength;
                    while ((readLength = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, readLength);
                    }

                    baos.close();

                    fis.close();

                    String fileContent = baos.toString();

                    caseMap.put(fileName, fileContent);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return caseMap;
    }

    /**
     * Dispatches clicks by view id from the buttons that initView registers with this fragment.
     * The commit button runs checkData and then commitData; the other ids open the log viewer, the
     * hybrid test helpers, the refund widget, password verification, the saved-data clear and H5
     * verification.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.paytest_commit_btn) {
            if (checkData()) {
                commitData();
            }

        } else if (id == R.id.paytest_fast_login_button) {
            Activity activity = getActivity();
            String id2 = ((EditText)activity.findViewById(R.id.paytest_fast_login_input)).getText().toString();
            fastLogin(id2);

        } else if (id == R.id.btn_test_entry) {
            CtripDropdownListView fileListView = new CtripDropdownListView(getActivity());
            fileListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Only names matching the whole regex ^PAY_LOG_TAG.* are listed; the list is null when
            // the folder is missing, and then only the clear entry appears.
            String[] fileList = getFileList(FileUtil.getExternalDirPath() + "/CTRIP/COMMLOG/", "^PAY_LOG_TAG.*");
            ArrayList fileNames = new ArrayList<>();
            // Position 0 is reserved for the clear-all entry, so positions 1 and up map to file
            // names.
            fileNames.add("清除所有日志");
            if (fileList != null && fileList.length > 0) {
                Collections.addAll(fileNames, fileList);
            }
            fileListView.setDatas(fileNames);
            CtripDialogExchangeModel fileExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, "taglistFileView").setBackable(true)
                    .setSpaceable(true).creat();
            CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
            callBackContainer.customView = fileListView;
            // This dialog receives its view through the callback container, so getCustomerView is
            // not involved; the same view instance is configured after the dialog is shown.
            CtripDialogManager.showDialogFragment(getFragmentManager(), fileExchangeModel, callBackContainer, this, getActivity());
            if (selectedFile != null) {
                fileListView.setSelected(selectedFile);
            }
            fileListView.setTitleText("选择要查看的日志");
            fileListView.setListDividerHeight(3);
            fileListView.setOnDropdownItemClickListener(new CtripDropdownListView.OnDropdownItemClickListener() {

                @Override
                public void onDropdownItemClick(int position, Object item) {
                    if (position == 0) {
                        // 第一项用于清除所有日志
                        FileUtil.deleteFolderAndFile(new File(FileUtil.getExternalDirPath() + "/CTRIP/COMMLOG/"));
                        btn_test_entry.setText("点击查看日志");
                    } else {
                        selectedFile = (String) item;
                        btn_test_entry.setText(selectedFile);
                        openFile(new File(FileUtil.getExternalDirPath() + "/CTRIP/COMMLOG/" + selectedFile));
                    }
                    // Closes the dialog by its tag, skipped once the fragment manager is gone.
                    if (getFragmentManager() != null) {
                        CtripFragmentExchangeController.removeFragment(getFragmentManager(), "taglistFileView");
                    }
                }
            });
        } else if (id == R.id.h5_test_entry) {
            refreshHybridTestCaseList();
            // Opening the hybrid list also resets the stored password guide time to 0 in the
            // payment settings store.
            PayKVStorageUtil.INSTANCE.setLong("ctrip_payment_setting", "CTRIP_PAY_PASSWORD_GUIDE_CURRENT_TIME", 0L);
        } else if (id == R.id.h5_test_commit) {
            if (!TextUtils.isEmpty(jsonString)) {
                runH5TestWhthString(jsonString);
            }
        } else if (id == R.id.h5_business_job_commit) {
            if (jsonObj != null) {
                runH5Test(jsonObj);
            }
        } else if (id == R.id.paytest_show_refund_button) {
            // The refund widget needs a login and an order number; a blank number returns silently
            // and non-numeric text throws from parseLong.
            if (checkLogin()) {
                String orderIdStr = mEtOrderNo.getText().toString().trim();
                if (TextUtils.isEmpty(orderIdStr)) {
                    return;
                }
                JSONObject jo = new JSONObject();
                try {
                    jo.put("orderID", Long.parseLong(orderIdStr));
                    jo.put("businesstype", mBusinessTypeEnum);
                    jo.put("externalNO", mET_ExtarnalNO.getText().toString());
                    jo.put("billNO", mET_BillNO.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PayPublicProxy.showRefundWidget(getActivity(),jo.toString(), new IOnReundCallback() {
                    @Override
                    public void onRefundCallback() {
                        CommonUtil.showToast("回来了");
                    }
                });
            }
        } else if (id == R.id.paytest_start_camera || id == R.id.paytest_start_camera2) {
        }
        else if(id == R.id.payv2_user_verify){
            JSONObject jo = new JSONObject();
            try {
                jo.put("requestID",mEtRequestID.getText().toString());
                jo.put("isFullScreen",passwordFullPage.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The password control is reached through the Bus router by name, and its result JSON
            // is shown in a toast.
            Bus.callData(getActivity(),"payment/showPasswordControl", jo, new ICtripPayVerifyResultCallback() {
                @Override
                public void onVerifyResult(JSONObject jsonObject) {
                    Toast.makeText(getContext(),jsonObject.toString(),Toast.LENGTH_SHORT).show();
                }
            });
        }else if(id == R.id.payv2_clean_saved_data){
            // Clears the payment settings store, the same store that holds the route flags read by
            // setPaymentRoute and the guide time reset above.
            PayKVStorageUtil.INSTANCE.clear("ctrip_payment_setting");
        }
        else if(id == R.id.payv2_user_set_password){
        }
        else if(id == R.id.pay_user_verify_by_h5){
            JSONObject jo = new JSONObject();
            try {
                jo.put("requestID",mEtRequestID.getText().toString());
                jo.put("pwdHintText",mPwdHintText.getText().toString());
                jo.put("fingerHintText",mFingerHintText.getText().toString());
                jo.put("shouldOpenFingerPay",mShouldOpenfingerPay.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Verification by H5 runs a StartVerifyJob directly with the request id, hint texts
            // and finger-pay flag, passing no callback.
            StartVerifyJob startVerifyJob = new StartVerifyJob(getActivity());
            startVerifyJob.doJob(jo,null);
        }
    }

    private void openFile(File file) {
        if (file == null) {
            CommonUtil.showToast("file是null");
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_EDIT);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "text/plain");
        // Read permission lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtil.showToast("你需要安装一个文本编辑器");
            try {
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                CommonUtil.showToast("至少要安装一个文本阅读器");
            }
        }
    }

    /**
     * Lists the names in dirPath that match the whole regex; File.list returns null when the path
     * is not a readable directory, and the pattern is recompiled for each name.
     */
    private String[] getFileList(String dirPath, final String fileNameMatcher) {
        return new File(dirPath).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return Pattern.compile(fileNameMatcher).matcher(name).matches();
            }
        });
    }

    private void fastLogin(String id) {


    }

    /**
     * Starts the payment for the current payEntry. Entry 2 fills a new PaymentCacheBean and sends
     * the bundle from getOridinaryPayInfoString with opc as callback; entry 3 fills a new bean
     * first because getFastPayEntryJsonString reads its restriction model. Both rely on checkData
     * having filled the member fields, as onClick does before calling here.
     */
    private void commitData() {
        switch (payEntry) {
            case 0:// 先付统一传参调用
                TextUtils.isEmpty(mEtScheme.getText().toString());
                break;
            case 1:// 后付调用
                TextUtils.isEmpty(mEtScheme.getText().toString());
                break;
            case 2:// sdk常规支付
                setPaymentInfo(mPaymentCacheBean = new PaymentCacheBean());
                try {
                    // A CtripPayException from initPay or commit is only printed.
                    CtripPayProxy.initPay(getOridinaryPayInfoString(), opc).commit(getActivity());
                } catch (CtripPayException e) {
                    e.printStackTrace();
                }
                break;
            case 3:// sdk一键支付
                // Fast pay reports its result as a string, shown as a toast; the callback returns
                // false.
                IOnPayCallBack fastPayCallback = new IOnPayCallBack() {

                    @Override
                    public boolean onResult(Activity activity, String string) {
                        CommonUtil.showToast(string);
                        return false;
                    }
                };
                mPaymentCacheBean = new PaymentCacheBean();
                setPaymentInfo(mPaymentCacheBean);

                try {
                    String jsonString = getFastPayEntryJsonString();

                    CtripPayProxy.initFastPay(jsonString, 11003, 1, fastPayCallback).commit(getActivity());
                } catch (CtripPayException e) {
                    // Unlike entry 2, an exception here is also shown to the user.
                    CommonUtil.showToast(e.toString());
                    e.printStackTrace();
                }
                break;
            case 4:// sdk第三方支付
                mPaymentCacheBean = new PaymentCacheBean();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the pay-type radio group to mPayType; any other id leaves the previous value.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.paytest_pay_rb) {
            mPayType = BasicUseTypeEnum.Pay;
        } else if (checkedId == R.id.paytest_guarantee_rb) {
            mPayType = BasicUseTypeEnum.Guarantee;
        }
    }

    /**
     * Unregisters this fragment from the event center when its view goes away, so events no longer
     * reach it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CtripEventCenter.getInstance().unregisterAll(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the form, binds all widgets, then restores the business type saved under "buz",
     * using 301 when it is missing or not positive. initView must run first because
     * setBusinessType writes to realTimePay, is_auto_apply, mEtOrderNo and bt_Bu and reads
     * cb_paymentroute through setPaymentRoute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.pay_laytou_set_paytest, null);
        initView(view);
        int busType = StringUtil.toInt(readDEVConfig("buz"));
        if (busType <= 0) {
            busType = 301;
        }
        setBusinessType(busType);
        mEtBuType.setText(String.valueOf(busType));
        return view;
    }

    /**
     * view的初始化
     */
    private void initView(View baseView) {
        // Looks up every widget and wires its listeners; order matters where a listener or helper
        // uses a field bound elsewhere in this method. initThirdPayEntry needs mPayCategory,
        // mPaySummaryType and mPreOrAfterPayRg already bound, initBaffleUID needs
        // paytest_baffle_uid, and the seeding click on btnAddIns needs llInsurances.
        mPayTypeRg = (RadioGroup) baseView.findViewById(R.id.paytest_pay_type_rg);
        mPreOrAfterPayRg = (RadioGroup) baseView.findViewById(R.id.paytest_pre_after_rg);
        mCommitBtn = (Button) baseView.findViewById(R.id.paytest_commit_btn);
        mRefreshExternalNoBtn = (Button) baseView.findViewById(R.id.paytest_refresh_external);
        mEtOrderNo = (EditText) baseView.findViewById(R.id.paytest_orderno_et);
        mEtRequestID = (EditText) baseView.findViewById(R.id.paytest_request_id_et);
        mEtDiscountKey = (EditText) baseView.findViewById(R.id.pay_discount_key_et);
        mPayToken = (EditText) baseView.findViewById(R.id.paytest_pay_token_et);
        mPayTokenRefresh = (Button) baseView.findViewById(R.id.pay_test_token_refresh);
        mEtRecallType = (EditText) baseView.findViewById(R.id.paytest_recall_type);
        mEtScheme = (EditText) baseView.findViewById(R.id.paytest_pay_scheme_et);
        mRefreshOrderIDBtn = (Button) baseView.findViewById(R.id.paytest_refresh_order_button);
        mEtOrderMainAmount = (EditText) baseView.findViewById(R.id.paytest_main_amount_et);
        mEtOrderParticipateAmount = (EditText) baseView.findViewById(R.id.paytest_participate_amount_et);
        mEtOrderMainCurrency = (EditText) baseView.findViewById(R.id.paytest_main_currency_et);
        mEtOrderSlaveAmount = (EditText) baseView.findViewById(R.id.paytest_slave_amount_et);
        mEtOrderSlaveCurrency = (EditText) baseView.findViewById(R.id.paytest_slave_currency_et);
        mEtMainTitle = (EditText) baseView.findViewById(R.id.paytest_main_title_et);
        mEtSubTitle = (EditText) baseView.findViewById(R.id.paytest_sub_title_et);
        mEtWhiteList = (EditText) baseView.findViewById(R.id.paytest_white_list_et);
        mEtCashReceiveCity =  (EditText) baseView.findViewById(R.id.pay_test_cash_receive_city);
        mEtCashReceiveSite = (EditText) baseView.findViewById(R.id.pay_test_cash_receive_site);
        mEtBlackList = (EditText) baseView.findViewById(R.id.paytest_black_list_et);
        mEtSegmentList = (EditText) baseView.findViewById(R.id.paytest_segment_list_et);
        mEtSubSupportPayType = (EditText) baseView.findViewById(R.id.paytest_support_subpay_et);
        mEtBlackPayWayTypes = (EditText) baseView.findViewById(R.id.paytest_black_pay_way_et);
        mEtBuType = (EditText) baseView.findViewById(R.id.paytest_business_etype_et);
        mEtMerchantID = (EditText) baseView.findViewById(R.id.paytest_merchant_id);
        mEtmaxActivityCount = (EditText) baseView.findViewById(R.id.maxActivityCount);
        mEtactivityKey = (EditText) baseView.findViewById(R.id.activityKey);
        mET_BillNO = (EditText) baseView.findViewById(R.id.paytest_billno);
        mET_StagingCount = (EditText) baseView.findViewById(R.id.paytest_take_spend_staging_count);
        mOnlineHelpURL = (EditText) baseView.findViewById(R.id.et_pay_online_help_url);
        mGoodsTag = (EditText) baseView.findViewById(R.id.et_pay_goods_tag);
        mCouponID = (EditText) baseView.findViewById(R.id.et_pay_coupon_id);
        mET_ExtarnalNO = (EditText) baseView.findViewById(R.id.paytest_external);
        riskCtrl = (CheckBox) baseView.findViewById(R.id.risk_ctrl);
        realTimePay = (CheckBox) baseView.findViewById(R.id.real_time_pay);
        is_auto_apply = (CheckBox) baseView.findViewById(R.id.is_auto_apply);
        mPayAutoPayCb = (CheckBox) baseView.findViewById(R.id.pay_auto_pay_cb);
        mCbNeedInvoice = (CheckBox) baseView.findViewById(R.id.paytest_is_need_invoice);
        mEtSupportPayType = (EditText) baseView.findViewById(R.id.paytest_support_pay_et);
        h5TestBtn = (Button) baseView.findViewById(R.id.h5_test_entry);
        h5TestCommitBtn = (Button) baseView.findViewById(R.id.h5_test_commit);
        h5JobTestCommitBtn = (Button) baseView.findViewById(R.id.h5_business_job_commit);
        h5TokenCheckBox = (CheckBox) baseView.findViewById(R.id.h5_test_token_check);
        httpCheckBox = (CheckBox) baseView.findViewById(R.id.paytest_http);
        newModel = (CheckBox) baseView.findViewById(R.id.pay_test_http2);
        mConfirmSetBuBtn = (Button) baseView.findViewById(R.id.paytest_setBU_confirm);
        hybridTestFileSpinner = (Spinner) baseView.findViewById(R.id.HybridTestFileSpinner);
        mCbAuthor = (CheckBox) baseView.findViewById(R.id.paytest_usee_cb);
        mCbaboardBooking = (CheckBox) baseView.findViewById(R.id.paytest_aboard_booking_cb);
        mCbSubPayType = (CheckBox) baseView.findViewById(R.id.paytest_sub_pay_type_cb);
        mCbAddtional = (CheckBox) baseView.findViewById(R.id.paytest_additional_cb);
        mCbPrintJsonLog = (CheckBox) baseView.findViewById(R.id.paytest_print_json_log_cb);
        mLastLeaveTime = (EditText) baseView.findViewById(R.id.last_leaveTime);
        mPayCategory = (Spinner) baseView.findViewById(R.id.pay_category);
        mPaySummaryType = (Spinner) baseView.findViewById(R.id.pay_summary_type);
        mPaySummaryNum = (EditText) baseView.findViewById(R.id.pay_summary_num);
        mCardInfoId = (EditText) baseView.findViewById(R.id.card_info_id);
        etOrderContent = (EditText) baseView.findViewById(R.id.et_order_sub_title);
        etOrderTag = (EditText) baseView.findViewById(R.id.et_order_tag);
        etOrderTitle = (EditText) baseView.findViewById(R.id.et_order_title);
        mEtUseCarDuration = (EditText) baseView.findViewById(R.id.et_pay_car_use_duration);
        mEtTakeCarTime = (EditText) baseView.findViewById(R.id.et_pay_car_take_time);
        mEtReturnCarTime = (EditText) baseView.findViewById(R.id.et_pay_car_return_time);
        mEtCarModel = (EditText) baseView.findViewById(R.id.et_pay_car_model);
        mEtTakeCarAddress = (EditText) baseView.findViewById(R.id.et_pay_car_take_address);
        mEtReturnCarAddress = (EditText) baseView.findViewById(R.id.et_pay_car_return_address);
        etPayRemind = (EditText) baseView.findViewById(R.id.et_pay_remind);
        etAttach = (EditText)Views.findViewById(baseView, R.id.et_attach_text);
        etCheckinDate = (EditText) baseView.findViewById(R.id.et_checkin_date);
        etCheckoutDate = (EditText) baseView.findViewById(R.id.et_checkout_date);
        etNightCount = (EditText) baseView.findViewById(R.id.et_night_count);
        etRoomCount = (EditText) baseView.findViewById(R.id.et_room_count);
        etExitTip = (EditText) baseView.findViewById(R.id.et_exit_tip);
        etPayNotifyUrl = (EditText) baseView.findViewById(R.id.et_pay_notify_url);
        mETScene = (EditText) baseView.findViewById(R.id.et_pay_scene);
        mEtTimeOut = (EditText) baseView.findViewById(R.id.et_pay_test_timeout);
        btnRemoveIns = (Button)Views.findViewById(baseView, R.id.btn_remove_ins);
        btnAddIns = (Button)Views.findViewById(baseView, R.id.btn_add_ins);
        llInsurances = (LinearLayout)Views.findViewById(baseView, R.id.ll_ins_container);

        availableTime = (EditText)Views.findViewById(baseView, R.id.et_available_time_text);
        canSupportCoupons = (EditText) baseView.findViewById(R.id.et_coupons_can_support);
        canSupportCouponsKey = (EditText) baseView.findViewById(R.id.et_coupons_support_key);


        // The fragment itself handles the pay/guarantee radio group through onCheckedChanged.
        mPayTypeRg.setOnCheckedChangeListener(this);
        // Pre-pay is the initial choice, so getFastPayType starts with bit 8.
        mPreOrAfterPayRg.check(R.id.paytest_prePay_rb);
        mCommitBtn.setOnClickListener(this);

        btn_test_entry = (Button) baseView.findViewById(R.id.btn_test_entry);
        btn_test_entry.setText("点击查看日志");
        btn_test_entry.setOnClickListener(this);

        h5TestBtn.setOnClickListener(this);
        h5TestCommitBtn.setOnClickListener(this);
        h5JobTestCommitBtn.setOnClickListener(this);
        // A fresh request id is filled on every view creation.
        mEtRequestID.setText(SettingsHelper.getRequestId());
        mCbPrintJsonLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        cb_paymentroute = (CheckBox) baseView.findViewById(R.id.paytest_paymentroute);
        // Each check change writes the route flag for the current business type; before a type is
        // chosen the write is refused with a toast, though the box keeps its new state.
        cb_paymentroute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mBusinessTypeEnum <= 0) {
                    Toast.makeText(getActivity(), "请先选择BU", Toast.LENGTH_SHORT).show();
                    return;
                }
                OrdinaryPayUtil.INSTANCE.writePaymentRouteToSharedPrefrence(mBusinessTypeEnum, isChecked?1:0);
            }
        });
        mCbIntegralGuarantee = (CheckBox) baseView.findViewById(R.id.paytest_integral_guarantee_cb);
        mEtIntegralGuaranteeAmoumt = (EditText) baseView.findViewById(R.id.paytest_integral_guarantee_amount_et);
        // With a member login the fast login field is filled with the user id.
        if (PayCommonUtil.INSTANCE.isMemberLogin()) {
            ((EditText)baseView.findViewById(R.id.paytest_fast_login_input)).setText(PayUser.INSTANCE.getUserId());
        }
        baseView.findViewById(R.id.paytest_fast_login_button).setOnClickListener(this);
        baseView.findViewById(R.id.payv2_user_verify).setOnClickListener(this);
        baseView.findViewById(R.id.payv2_clean_saved_data).setOnClickListener(this);
        baseView.findViewById(R.id.pay_user_verify_by_h5).setOnClickListener(this);

        // Reflection over the enum's public fields lists its constants; valueOf throws for a
        // public field that is not a constant, and that field is skipped. NULL and Global are left
        // out, and each accepted value is added to both lists together so their positions match.
        Field[] field = BasicBusinessTypeEnum.class.getFields();
        final ArrayList<PrototypeSimpleDataModel> busDataList = new ArrayList<PrototypeSimpleDataModel>();
        for (int i = 0, len = field.length; i < len; i++) {
            try {
                BasicBusinessTypeEnum value = BasicBusinessTypeEnum.valueOf(field[i].getName());
                if (value != null && value != BasicBusinessTypeEnum.NULL && value != BasicBusinessTypeEnum.Global) {
                    PrototypeSimpleDataModel sdm = new PrototypeSimpleDataModel();
                    // Shown as name:value, e.g. a constant FOO with value 301 appears as
                    // "FOO:301", while dataID holds only the number.
                    sdm.dataName = value.name() + ":" + value.getValue();
                    sdm.dataID = String.valueOf(value.getValue());
                    busDataList.add(sdm);
                    businessTypeList.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bt_Bu = (Button) baseView.findViewById(R.id.paytest_setBU_button);
        bt_Bu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dropdown is built on each click and stored in listView before the dialog
                // opens, because the dialog gets it through getCustomerView.
                listView = new CtripDropdownListView(getActivity());
                listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                listView.setDatas(busDataList);
                CtripDialogExchangeModel mExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, TAG_PAYTYPE).setBackable(true)
                        .setSpaceable(true).creat();
                CtripDialogManager.showDialogFragment(getFragmentManager(), mExchangeModel, SettingCtripPayTestFragment.this, getActivity());
                // The current type is preselected when it maps to a constant in the list; indexOf
                // gives -1 when it does not.
                if (mBusinessTypeEnum > 0) {
                    listView.setSelected(businessTypeList.indexOf(EnumUtil.getEnumByValue(mBusinessTypeEnum, BasicBusinessTypeEnum.class)));
                }
                listView.setTitleText("选择支付方式");
                listView.setListDividerHeight(3);
                listView.setOnDropdownItemClickListener(new CtripDropdownListView.OnDropdownItemClickListener() {

                    @Override
                    public void onDropdownItemClick(int position, Object item) {
                        // Picking an item only fills the type field and the button label;
                        // mBusinessTypeEnum changes only when the confirm button passes the field
                        // to setBusinessType.
                        BasicBusinessTypeEnum busType = businessTypeList.get(position);

                        int value = busType.getValue();
                        mEtBuType.setText(value + "");
                        if (value > 0) {
                            busType = (BasicBusinessTypeEnum) EnumUtil.getEnumByValue(value,
                                    BasicBusinessTypeEnum.class);
                            String name = "";
                            // NULL or an unmapped value leaves the name empty in the label.
                            if (busType != null && busType != BasicBusinessTypeEnum.NULL) {
                                name = busType.name();
                            }
                            bt_Bu.setText("已选择BU--" + name + ":" + value);
                        }
                        if (getFragmentManager() != null) {
                            CtripFragmentExchangeController.removeFragment(getFragmentManager(), TAG_PAYTYPE);
                        }
                    }
                });
            }
        });
        paytest_baffle_uid = (EditText) baseView.findViewById(R.id.paytest_baffle_uid);
        Button getBaffle = (Button) baseView.findViewById(R.id.paytest_getBaffle);
        Button clearBaffle = (Button) baseView.findViewById(R.id.paytest_closeBaffle);
        Button gotoH5OnceBaffle = (Button) baseView.findViewById(R.id.paytest_Baffle_change);
        paytest_new_baffle_ip = (EditText) baseView.findViewById(R.id.paytest_new_baffle_ip);
        paytest_new_baffle_port = (EditText) baseView.findViewById(R.id.paytest_new_baffle_port);
        getBaffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty uid does nothing; otherwise the uid is saved to the dev config before
                // the baffle config is requested from the fixed host and port given here.
                String uid = paytest_baffle_uid.getEditableText().toString();
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                writeDEVConfig("baffleUID", uid);
                PayMockConfig.Companion.refreshBaffleConfigFromServer(uiHandler,"10.32.77.19",8080,uid);
            }
        });
        clearBaffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayMockConfig.Companion.closeBaffle();
                CommonUtil.showToast("挡板token已清除");
            }
        });

        gotoH5OnceBaffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String h5Ip = paytest_new_baffle_ip.getEditableText().toString();
                String h5Port = paytest_new_baffle_port.getEditableText().toString();
                String uid = paytest_baffle_uid.getEditableText().toString();
                // IP, port and uid must all be filled, and the port must be an integer or parseInt
                // throws.
                if (TextUtils.isEmpty(h5Ip) || TextUtils.isEmpty(h5Port) || TextUtils.isEmpty(uid)) {
                    return ;
                }
                writeDEVConfig("baffleUID", uid);
                PayMockConfig.Companion.refreshBaffleConfigFromServer(uiHandler,h5Ip
                    ,Integer.parseInt(h5Port),uid);
            }
        });

        // Sets up the entry, category and summary spinners and the third-pay radio group, after
        // the widgets they use are bound.
        initThirdPayEntry(baseView);
        baseView.findViewById(R.id.paytest_show_refund_button).setOnClickListener(this);
        baseView.findViewById(R.id.paytest_start_camera).setOnClickListener(this);
        baseView.findViewById(R.id.paytest_start_camera2).setOnClickListener(this);

        // Runs after paytest_baffle_uid is bound because it fills that field from the saved uid.
        initBaffleUID(baseView);

        baseView.findViewById(R.id.paytest_show_refund_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtripFragmentExchangeController.addFragment(getFragmentManager(), new RefundTestFragment(), "REFUND_TEST");
            }
        });

        baseView.findViewById(R.id.btn_abtest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtripFragmentExchangeController.addFragment(getFragmentManager(), new PayABTestFragment(), "AB_TEST");
            }
        });

        // This local has the same name as the boolean field, so the listener writes the field
        // through SettingCtripPayTestFragment.this.
        CheckBox deliveryFeeInclude = (CheckBox) baseView.findViewById(R.id.paytest_delivery_fee_include);
        et_delivery_fee = (EditText) baseView.findViewById(R.id.paytest_delivery_fee);

        deliveryFeeInclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingCtripPayTestFragment.this.deliveryFeeInclude = isChecked;
            }
        });
        mConfirmSetBuBtn.setOnClickListener(new View.OnClickListener() {//设置BU
            @Override
            public void onClick(View v) {
                // The typed value goes through setBusinessType, and only an accepted value is
                // saved under "buz" for the next view creation to restore.
                int bizType = StringUtil.toInt(mEtBuType.getEditableText().toString());
                if (setBusinessType(bizType, true)) {
                    writeDEVConfig("buz", "" + bizType);
                }
            }
        });
        mRefreshExternalNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills a 15-character random external number.
                mET_ExtarnalNO.setText(getRandomExternalNo(15));
            }
        });

        mRefreshOrderIDBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes both ids together; the order id aims at 13 + 5 = 18 characters from
                // getRandomOrderID.
                String tempRequestID = SettingsHelper.getRequestId();
                String tempOrderNo = getRandomOrderID(13);
                mEtRequestID.setText(tempRequestID);
                mEtOrderNo.setText(tempOrderNo);
                Log.v("pay_request_id", tempRequestID);
                Log.v("pay_orderid", tempOrderNo);
            }
        });

        mImgCardRes = (ImageView) baseView.findViewById(R.id.paytest_img_card_res);
        mEditCardId = (EditText) baseView.findViewById(R.id.paytest_edit_card_id);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit maps the typed text to a card logo, with the default bank icon as
                // fallback.
                PayLogo model = LocalCardMapping.INSTANCE.makePayLogo(s.toString(), R.drawable.pay_ico_bank_default);
                CardIconUtil.setBankCardIcon(FoundationContextHolder.context, model, mImgCardRes);
            }
        };
        mEditCardId.addTextChangedListener(textWatcher);
        // Runs the watcher once by hand so the icon matches the initial text before any edit.
        textWatcher.afterTextChanged(mEditCardId.getText());

        baseView.findViewById(R.id.pay_copy_database).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy runs on the IO thread so its file work stays off the main thread.
                ThreadUtils.runOnIOThread(() -> copyDB2SdCard());
            }
        });

        mTravlerIdTypeOneET = baseView.findViewById(R.id.paytest_Travler_idtypeone_et);
        mTravlerIdNoOneET = baseView.findViewById(R.id.paytest_Travler_idnoone_et);
        mTravlerIdTypeTwoET = baseView.findViewById(R.id.paytest_Travler_idtypetwo_et);
        mTravlerIdNoTwoET = baseView.findViewById(R.id.paytest_Travler_idnotwo_et);
        etSignAndPayBizParams = baseView.findViewById(R.id.pay_et_sign_and_pay_biz_params_json);
        mSubOrderTypeEt = baseView.findViewById(R.id.pay_sub_order_type_et);
        mFastShowAmount = baseView.findViewById(R.id.pay_is_show_order_amount);
        mPayStagingContentCb = (CheckBox) baseView.findViewById(R.id.pay_take_spend_staging_content_cb);
        mPayStagingContentCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores a fixed JSON parameter string; unchecking clears it, which turns
                // off the staging fields in the fast token and the bundle.
                if (isChecked) {
                    mTakeSpendSpecialParameter = "{\"isThirdPartPay\":\"false\",\"activityCode\":\"CTRIP_HOTEL_DETAIL_PAY_REDUCE_10_20210331\",\"payType\":\"onLine\",\"supportPostPay\":\"false\",\"isOverDraft\":\"false\",\"termResources\":\"0#CTRIP_HOTEL_DETAIL_PAY_REDUCE_10_20210331,3#CTRIP_HOTEL_DETAIL_PAY_REDUCE_10_20210331,6#CTRIP_HOTEL_DETAIL_PAY_REDUCE_10_20210331,12#CTRIP_HOTEL_DETAIL_PAY_REDUCE_10_20210331\",\"busiSource\":\"prepose\",\"busiType\":\"hotelinlandorder\",\"couponNo\":\"ouakvmzgsm\",\"cashierType\":\"PREPOSE_CASHIER\",\"sourceFrom\":null}";
                } else {
                    mTakeSpendSpecialParameter = null;
                }
            }
        });

        // One focus watcher instance, given this fragment, is shared by the summary, exit tip and
        // biz param fields.
        InputFocusWatcher inputFocusWatcher = new InputFocusWatcher(this);
        etCheckinDate.setOnFocusChangeListener(inputFocusWatcher);
        etCheckoutDate.setOnFocusChangeListener(inputFocusWatcher);
        etNightCount.setOnFocusChangeListener(inputFocusWatcher);
        etRoomCount.setOnFocusChangeListener(inputFocusWatcher);
        etExitTip.setOnFocusChangeListener(inputFocusWatcher);
        etOrderTitle.setOnFocusChangeListener(inputFocusWatcher);
        etOrderContent.setOnFocusChangeListener(inputFocusWatcher);
        etOrderTag.setOnFocusChangeListener(inputFocusWatcher);
        mEtUseCarDuration.setOnFocusChangeListener(inputFocusWatcher);
        mEtTakeCarTime.setOnFocusChangeListener(inputFocusWatcher);
        mEtReturnCarTime.setOnFocusChangeListener(inputFocusWatcher);
        mEtCarModel.setOnFocusChangeListener(inputFocusWatcher);
        mEtTakeCarAddress.setOnFocusChangeListener(inputFocusWatcher);
        mEtReturnCarAddress.setOnFocusChangeListener(inputFocusWatcher);
        etSignAndPayBizParams.setOnFocusChangeListener(inputFocusWatcher);

        baseView.findViewById(R.id.pay_sign).setOnClickListener(mSignClickListener);

        btnThirdPay = (Button) Views.findViewById(baseView, R.id.btn_third_pay);
        btnThirdPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkData must pass first; the warning for a type other than 9999 is only advice
                // and does not stop the request.
                if (!checkData()) {
                    return;
                }
                if (mBusinessTypeEnum != 9999) {
                    CommonUtil.showToast("BU 最好选择 9999，否则可能出错！");
                }
                // The unified path needs a token and makes one when the field is empty; the normal
                // path builds its parameters from a TestCacheBean.
                if (isUnifiedThirdPay.isChecked()) {
                    makeUnifiedThirdPay();
                } else {
                    makeNormalThirdPay();
                }

            }
        });

        btnRemoveIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last insurance row, if there is one.
                int count = llInsurances.getChildCount();
                if(count>0){
                    llInsurances.removeViewAt(count-1);
                }
            }
        });

        btnAddIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each added row is inflated with no parent and appended; getProductList and
                // getInsuranceInfos read these rows by index.
                View view = SettingCtripPayTestFragment.this.getLayoutInflater().inflate(R.layout.payv2_test_insurance_item, null);
                llInsurances.addView(view);
            }
        });

        mPayTokenRefresh.setOnClickListener(new View.OnClickListener() {//刷新token

            @Override
            public void onClick(View v) {
                // performClick regenerates both the request id and the order id; the request id is
                // then replaced once more, and after a 300 ms delay getPayToken runs checkData and
                // requests a token.
                mRefreshOrderIDBtn.performClick();
                mEtRequestID.setText(SettingsHelper.getRequestId());
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPayToken();
                    }
                }, 300L);
            }
        });

        // Seeds one empty insurance row; both row readers skip empty rows.
        btnAddIns.performClick();

        myaccountName = baseView.findViewById(R.id.myaccount_name);
        myaccountId = baseView.findViewById(R.id.myaccount_id);
        myaccountTypeNum = baseView.findViewById(R.id.myaccount_typenum);

        isUnifiedThirdPay = (CheckBox) baseView.findViewById(R.id.is_unified_third_pay);
        wechatAuth = (RadioButton) baseView.findViewById(R.id.pay_wechat_auth);
        aliPrePay = (RadioButton) baseView.findViewById(R.id.pay_ali_prepay);

        moneyFund = (CheckBox) baseView.findViewById(R.id.pay_money_fund);
        pcreditPay = (CheckBox) baseView.findViewById(R.id.pay_pcredit_pay);
        creditZhima = (CheckBox) baseView.findViewById(R.id.pay_credit_zhima);

        // w and h are captured by the click listener below, so they must stay effectively final.
        EditText w = (EditText) baseView.findViewById(R.id.pay_et_face_w);
        EditText h = (EditText) baseView.findViewById(R.id.pay_et_face_h);
        baseView.findViewById(R.id.btn_facekit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jo = new JSONObject();
                try {
                    // The field requestID, fixed when the fragment was created, is sent as both
                    // order and request id; a blank width or height is sent as "0".
                    jo.put("orderID",requestID);
                    jo.put("requestID",requestID);
                    jo.put("businessType",mBusinessTypeEnum);
                    jo.put("skipVerify","1");
                    String width = "0";
                    String height = "0";
                    if(!TextUtils.isEmpty(w.getText().toString())){
                        width = w.getText().toString();
                    }
                    if(!TextUtils.isEmpty(h.getText().toString())){
                        height = h.getText().toString();
                    }
                    jo.put("compressWidth",width);
                    jo.put("compressHeight",height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The liveness call is asynchronous; its first result param is cast to String and
                // handed to a new FaceTestFragment.
                Bus.asyncCallData(getActivity(), "liveness/start", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String key, Object... params) {
                        String data = (String) params[0];
                        Log.d("facekit",params.toString());
                        CtripFragmentExchangeController.addFragment(getFragmentManager(), FaceTestFragment.Companion.getInstance1(data), "AB_TEST");
                    }
                },jo.toString());

            }
        });

        mPwdHintText = baseView.findViewById(R.id.pay_user_verify_pwd_hintText);
        mFingerHintText = baseView.findViewById(R.id.pay_user_verify_finger_hintText);
        mShouldOpenfingerPay = baseView.findViewById(R.id.pay_user_verify_should_openfinger_pay);
        mSelectedCardInstallmentBrandView = baseView.findViewById(R.id.pay_selectedCardInstallmentBrand);
        mSelectedCardInstallmentNumView = baseView.findViewById(R.id.pay_selectedCardInstallmentNum);
        passwordFullPage = baseView.findViewById(R.id.payv2_test_password_full);
        payTestFriendPay = baseView.findViewById(R.id.pay_test_friend_pay);

        mShowRegularyPay = baseView.findViewById(R.id.pay_fast_jump_regularyPay);
        mSignThirdFailErrorText = baseView.findViewById(R.id.pay_fast_thirdSign_fail);
        baseView.findViewById(R.id.payv2_user_set_password).setOnClickListener(this);
        baseView.findViewById(R.id.pay_test_fast_rn_scheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the route string with the current token to the clipboard; without a token
                // the result is empty and nothing is copied.
                String result = getCRNFastPayScheme();
                if (!TextUtils.isEmpty(result)) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", result);//新建新的剪贴
                    cmb.setPrimaryClip(clipData);
                    CommonUtil.showToast("复制成功");
                }

            }
        });
        baseView.findViewById(R.id.pay_test_fast_rn_scheme_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = getCRNFastPayLocalScheme();
                if (!TextUtils.isEmpty(result)) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", result);//新建新的剪贴
                    cmb.setPrimaryClip(clipData);
                    CommonUtil.showToast("复制成功");
                }
            }
        });
    }

    /**
     * Requires a token in mPayToken; the token is appended to the query as typed, without URL
     * encoding.
     */
    private String getCRNFastPayScheme(){
        if(TextUtils.isEmpty(mPayToken.getText())){
            CommonUtil.showToast("请先生成payToken");
            return "";
        }
        return "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&initialPage=fastPay&tradeNo=" + mPayToken.getText().toString() + "&isHideNavBar=YES&isTransparentBg=YES";
    }

    /**
     * Same query as getCRNFastPayScheme, aimed at a fixed bundle server address, and it needs a
     * token in the same way.
     */
    private String getCRNFastPayLocalScheme(){
        if(TextUtils.isEmpty(mPayToken.getText())){
            CommonUtil.showToast("请先生成payToken");
            return "";
        }
        return "http://10.32.77.121:5389/index.android.bundle?CRNModuleName=rn_payment_middle_plat&CRNType=1&initialPage=fastPay&tradeNo=" + mPayToken.getText().toString() + "&isHideNavBar=YES&isTransparentBg=YES";
    }

    /**
     * Builds a PayAgreementSignedModel from the sign radios, biz params, request id and order id
     * and sends it through the Bus router. The brand radio picks between two brand ids, and any
     * selection other than the first falls to the second; the sign type radio gives sub type 0 for
     * normal and 1 otherwise.
     */
    private View.OnClickListener mSignClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PayAgreementSignedModel model = new PayAgreementSignedModel();
            model.setBusType(mBusinessTypeEnum);
            // getView() is read at click time, so the radio groups reflect the live view.
            int radioButtonId = ((RadioGroup)(getView().findViewById(R.id.pay_rg_sign_pay_method))).getCheckedRadioButtonId();
            if (radioButtonId == R.id.pay_rb_sign_pay_method_alipay) {
                model.setBrandId("AlipayQuick");
            } else {
                model.setBrandId("WechatQuick");
            }

            radioButtonId = ((RadioGroup)(getView().findViewById(R.id.pay_rg_sign_type))).getCheckedRadioButtonId();
            if (radioButtonId == R.id.pay_rb_sign_type_normal) {
                model.setSubType(0);
            } else {
                model.setSubType(1);
            }
            model.setBizParam(etSignAndPayBizParams.getText().toString());
            model.setRequestId(mEtRequestID.getText().toString());

            // The order id is optional, but non-numeric text makes parseLong throw.
            String orderId = mEtOrderNo.getText().toString().trim();
            if (!TextUtils.isEmpty(orderId)) {
                model.setOrderId(Long.parseLong(orderId));
            }


            Bus.callData(getActivity(), "payment/payAgreementSigned", model, new IPayAgreementSignedCallback() {

                @Override
                public void onResult(int code) {
                    CommonUtil.showToast("签约结果=" + code);
                }
            });
        }
    };

    /**
     * Uses the token already in the field; an empty field defers to autoMakePayToken, which
     * generates a token and sends the request from its own callback.
     */
    private void makeUnifiedThirdPay() {
        String orderToken = mPayToken.getText().toString();
        if (StringUtil.emptyOrNull(orderToken)) {
            autoMakePayToken();
            return;
        }

        JSONObject jsonObj = SettingsHelper.buildUnifiedThirdPayParams(SettingsHelper.getText(mEtOrderNo),
                mEtRequestID.getText().toString(), orderToken, mEtMerchantID.getText().toString().trim());
        requestThirdPay(jsonObj);
    }

    /**
     * Requests a token for the third-party pre-authorization body and, on result code 0, builds
     * the unified parameters with the returned token. The new token is not written to the token
     * field, so the next click generates another one.
     */
    private void autoMakePayToken() {
        String thirdToken = makeThirdPayToken();
        if (thirdToken == null) {
            CommonUtil.showToast("生成token失败");
            return;
        }
        SettingsHelper.genPayToken(thirdToken, new ResultCallback() {
            @Override
            public Object onResult(Result result) {
                if (result.code == 0) {
                    CommonUtil.showToast(result.message);
                    JSONObject jsonObj = SettingsHelper.buildUnifiedThirdPayParams(SettingsHelper.getText(mEtOrderNo),
                            mEtRequestID.getText().toString(), (String) result.data, mEtMerchantID.getText().toString().trim());
                    requestThirdPay(jsonObj);
                } else {
                    CommonUtil.showToast(result.message);
                }
                return null;
            }
        });
    }

    /**
     * Fills a TestCacheBean with the shared payment info, then the third-party extras from
     * setTestCacheBean, and lets SettingsHelper turn it into parameters.
     */
    private void makeNormalThirdPay() {
        TestCacheBean testCacheBean = new TestCacheBean();
        setPaymentInfo(testCacheBean);
        setTestCacheBean(testCacheBean);
        JSONObject jsonObj = SettingsHelper.buildThirdPayParams(testCacheBean);
        requestThirdPay(jsonObj);
    }

    /**
     * Adds the isHttpABTest flag to the parameter object before starting third-party pay through
     * PaymentBusProxy. Codes 0, 1 and 2 get a label; any other code shows only the suffix, e.g. 5
     * gives "(code:5)".
     */
    private void requestThirdPay(JSONObject jsonObj) {
        try {
            jsonObj.put("isHttpABTest", httpCheckBox.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PaymentBusProxy.buildThirdPay(getActivity(), jsonObj.toString(), new ThirdPayResultCallback() {
            @Override
            public void onResult(int resultCode, String msg) {
                String showMsg = "";
                switch (resultCode) {
                    case 0:
                        showMsg = "支付成功";
                        break;
                    case 1:
                        showMsg = "支付失败";
                        break;
                    case 2:
                        showMsg = "支付取消";
                        break;
                }
                showMsg = showMsg + String.format("(code:%s)", resultCode);
                CommonUtil.showToast(showMsg);
            }
        });
    }

    /**
     * Adds pre-authorization data for the chosen radio: wechatAuth sets payType 1, subUseEType 0,
     * category 0 and a fixed auth identity; aliPrePay sets payType 2, subUseEType 1, category 2,
     * an empty auth object and the extension JSON. With neither checked the bean keeps what
     * setPaymentInfo wrote.
     */
    private void setTestCacheBean(TestCacheBean testCacheBean) {
        if(wechatAuth.isChecked()) {
            try {
                JSONObject authInfoJson = new JSONObject();
                authInfoJson.put("source", 1);
                authInfoJson.put("authType", 1);
                authInfoJson.put("name", "李四");
                authInfoJson.put("idCardType",1);
                authInfoJson.put("idCardNo", "420111111111111111");
                testCacheBean.authInfo = authInfoJson;
                testCacheBean.payType = 1;
                testCacheBean.subUseEType = 0;
                testCacheBean.category = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(aliPrePay.isChecked()) {
            testCacheBean.category = 2;
            testCacheBean.subUseEType = 1;
            testCacheBean.payType = 2;
            testCacheBean.authInfo = new JSONObject();
            testCacheBean.extendJson = getExtendJson();
        }

    }

    /**
     * Builds {"whitelist": text} where the array of checked product names is stored as a string,
     * not a nested array. Example: moneyFund and creditZhima checked give
     * {"whitelist":"[\"moneyFund\",\"creditZhima\"]"}; none checked gives "[]".
     */
    private String getExtendJson(){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if(moneyFund.isChecked()) {
            jsonArray.put("moneyFund");
        }
        if(pcreditPay.isChecked()) {
            jsonArray.put("pcreditPay");
        }
        if(creditZhima.isChecked()) {
            jsonArray.put("creditZhima");
        }
        try {
            jsonObject.put("whitelist", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Validates with checkData, builds the ordinary token body for entries 0 and 2 and the fast
     * one for the others, then requests the token asynchronously. On code 0 the token text
     * replaces the token field; any other code only shows the message.
     */
    private void getPayToken() {
        if (!checkData()) {
            return;
        }
        String json = null;
        if (payEntry == 0 || payEntry == 2) {
            json = makeOrdinaryPayToken();
        } else {
            json = makeFastPayToken();
        }
        if (json == null) {
            CommonUtil.showToast("生成token失败");
            return;
        }
        SettingsHelper.genPayToken(json, new ResultCallback() {
            @Override
            public Object onResult(Result result) {
                if (result.code == 0) {
                    CommonUtil.showToast(result.message);
                    mPayToken.setText((String)result.data);
                } else {
                    CommonUtil.showToast(result.message);
                }
                return null;
            }
        });
    }

    /**
     * 随机生成数字、字母字符串
     *
     * @param len 长度
     */
    private String getRandomExternalNo(int len) {
        // 定义一个字符串（A-Z，a-z，0-9）即62位；
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // 由Random生成随机数
        StringBuffer sb = new StringBuffer();
        // Draws len characters uniformly from the 62-character digit and letter alphabet, so 15
        // characters give 62^15 possible values.
        Random r = new Random();
        int range = alphabet.length();
        // 生成随机数
        for (int i = 0; i < len; i++) {
            sb.append(alphabet.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * Restores the saved baffle uid into its field and fills the quick-pick spinner with five
     * fixed test uids. The spinner starts at the saved uid's index; choosing an item copies it
     * into the uid field and relabels the shown view.
     */
    private void initBaffleUID(View view) {
        String readBaffleUIT = readDEVConfig("baffleUID");
        if (!TextUtils.isEmpty(readBaffleUIT)) {
            paytest_baffle_uid.setText(readBaffleUIT);
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.paytest_selectbaffleuser);
        final List<String> allUID = new ArrayList<String>();
        allUID.add("tester1");
        allUID.add("tester2");
        allUID.add("tester3");
        allUID.add("tester4");
        allUID.add("tester5");

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, allUID);
        spinner.setAdapter(adapter);
        // indexOf gives -1 when the saved uid is not one of the five.
        int defaultIndex = allUID.indexOf(readBaffleUIT);
        spinner.setSelection(defaultIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String uid = (String) parent.getItemAtPosition(position);
                paytest_baffle_uid.setText(uid);
                if (view != null) {
                    ((TextView) view).setText("Select");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets up the entry, category and summary spinners and the third-pay radio group. Selecting an
     * entry stores its position in payEntry, shows the third-pay group only for position 4 and
     * moves the pre/post-pay radio: the first and third entries choose pre-pay, the second and
     * fourth post-pay, and the fifth leaves it as is.
     */
    private void initThirdPayEntry(View rootview) {
        payentrySelectSpinner = (Spinner) rootview.findViewById(R.id.payentry_select_spinner);
        String[] payEntryArray = new String[] {"先付统一传参支付","后付统一传参支付","sdk常规支付","sdk一键支付","sdk第三方支付"};
        ArrayAdapter<String> payEntrySelectAdapter = new ArrayAdapter<>(rootview.getContext(), android.R.layout.simple_spinner_item, payEntryArray);
        payentrySelectSpinner.setAdapter(payEntrySelectAdapter);
        payentrySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                payEntry = position;
                String selectedItem = parent.getItemAtPosition(position).toString();
                if (position == 4) {
                    thirdpaySelectGroup.setVisibility(View.VISIBLE);
                } else {
                    thirdpaySelectGroup.setVisibility(View.GONE);
                }

                // Matching is by label text, so renaming an array entry also changes which radio
                // it selects.
                if ("先付统一传参支付".equals(selectedItem) || "sdk常规支付".equals(selectedItem)) {
                    mPreOrAfterPayRg.check(R.id.paytest_prePay_rb);
                } else if ("后付统一传参支付".equals(selectedItem) || "sdk一键支付".equals(selectedItem)) {
                    mPreOrAfterPayRg.check(R.id.paytest_afterPay_rb);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                payEntry = 0;
            }

        });

        String[] payCategroyArray = new String[] {"无","银行卡","微信","支付宝","拿去花","钱包"};
        ArrayAdapter<String> payCategorySelectAdapter = new ArrayAdapter<>(rootview.getContext(), android.R.layout.simple_spinner_item, payCategroyArray);
        mPayCategory.setAdapter(payCategorySelectAdapter);
        mPayCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The category position is used as the pay category code; position 1 is the card
                // category that makes checkData require a card info id.
                prePayCategory = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                payEntry = 0;
            }

        });

        String[] summaryTypeArray = new String[] {"机票", "酒店", "用车"};
        ArrayAdapter<String> summarySelectAdapter = new ArrayAdapter<>(rootview.getContext(), android.R.layout.simple_spinner_item, summaryTypeArray);
        mPaySummaryType.setAdapter(summarySelectAdapter);
        mPaySummaryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the panel for the chosen summary type is shown; the same index selects the
                // branch in the title builders and clearOrderSummary.
                summaryType = position;
                switch(position){
                    case 0:
                        rootview.findViewById(R.id.ll_hotel_summary).setVisibility(View.GONE);
                        rootview.findViewById(R.id.rl_flight_summary).setVisibility(View.VISIBLE);
                        rootview.findViewById(R.id.rl_car_summary).setVisibility(View.GONE);
                        break;
                    case 1:
                        rootview.findViewById(R.id.ll_hotel_summary).setVisibility(View.VISIBLE);
                        rootview.findViewById(R.id.rl_flight_summary).setVisibility(View.GONE);
                        rootview.findViewById(R.id.rl_car_summary).setVisibility(View.GONE);
                        break;
                    case 2:
                        rootview.findViewById(R.id.ll_hotel_summary).setVisibility(View.GONE);
                        rootview.findViewById(R.id.rl_flight_summary).setVisibility(View.GONE);
                        rootview.findViewById(R.id.rl_car_summary).setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first summary type when nothing is selected.
                parent.setSelection(0);
            }

        });

        thirdpaySelectGroup = (RadioGroup)rootview.findViewById(R.id.thirdpay_select_btn_group);
        thirdpaySelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.alipay_single) {
                    thirdType = ALIPAY_SINGLE_COUNT;
                } else if(checkedId == R.id.alipay_wap) {
                    thirdType = ALIPAY_WAP;
                } else if(checkedId == R.id.wxpay) {
                    thirdType = WXPAY;
                }
            }
        });
        // Checks the first radio so thirdType starts at ALIPAY_SINGLE_COUNT, which is 0.
        thirdpaySelectGroup.check(R.id.alipay_single);
        // after the group is assigned: a host may report the selection at once
        payentrySelectSpinner.setSelection(0);
    }

    /**
     * Restores the route checkbox from the flag of the current type, e.g. type 301 reads
     * key_route_301, with 1 meaning checked and a missing key read as 0. A change of the box's
     * state fires its listener from initView, which writes the route for the same type back.
     */
    private void setPaymentRoute() {
        String key = "key_route_"+mBusinessTypeEnum;
        int route = PayKVStorageUtil.INSTANCE.getInt("ctrip_payment_setting", key, 0);
        if(cb_paymentroute == null) {
            CommonUtil.showToast("cb_paymentroute == null");
        } else {
            cb_paymentroute.setChecked(route==1);
        }
    }

    /**
     * Sets one key in the dev properties file while keeping the others: it creates the folder and
     * file if needed, loads all existing entries, then reopens the file for writing and stores the
     * whole set with an empty comment header. IOExceptions are printed, not thrown.
     */
    public static void writeDEVConfig(String key, String value) {
        InputStream in = null;
        OutputStream out = null;
        FileInputStream fileInputStream = null;
        try {
            Properties properties = new Properties();
            File devConfigFile = new File(DEV_CONFIG_FILE_FOLDER);
            if (!devConfigFile.exists()) {
                devConfigFile.mkdirs();
            }
            File file = new File(DEV_CONFIG_FILE_PATH);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileInputStream = new FileInputStream(DEV_CONFIG_FILE_PATH);
            in = new BufferedInputStream(fileInputStream);
            // 先读取已有配置，再打开输出流（打开输出流会清空文件）
            properties.load(in);
            out = new FileOutputStream(DEV_CONFIG_FILE_PATH);
            properties.setProperty(key, value);
            properties.store(out, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the dev properties file, creating the folder and an empty file on first use, and
     * returns the value for key. A missing key gives null from getProperty while an IOException
     * gives the empty string, so callers can see either for no value. Example: a file line buz=301
     * makes readDEVConfig("buz") return "301".
     */
    public static String readDEVConfig(String key) {
        InputStream in = null;
        FileInputStream fileInputStream = null;
        try {
            Properties properties = new Properties();
            File devConfigFile = new File(DEV_CONFIG_FILE_FOLDER);
            if (!devConfigFile.exists()) {
                devConfigFile.mkdirs();
            }
            File file = new File(DEV_CONFIG_FILE_PATH);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileInputStream = new FileInputStream(DEV_CONFIG_FILE_PATH);
            in = new BufferedInputStream(fileInputStream);
            properties.load(in);
            return properties.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Shorthand that always shows the result toast.
     */
    private boolean setBusinessType(int busType) {
        return setBusinessType(busType, true);
    }

    /**
     * Accepts any positive code; zero or negative codes are refused with a toast and leave
     * mBusinessTypeEnum unchanged. A code that maps to a constant other than NULL and Global
     * clears the real-time and auto-apply boxes and fills a fixed order number; 9999, when not
     * such a constant, checks both boxes and fills a random order id aiming at 9 characters. Other
     * positive codes are accepted with an empty name in the label.
     */
    private boolean setBusinessType(int bizType, boolean showToast) {
        String msg = "";
        String busName = "";
        BasicBusinessTypeEnum busType = (BasicBusinessTypeEnum)EnumUtil.getEnumByValue(bizType, BasicBusinessTypeEnum.class);
        boolean isValued = bizType > 0;

        if (bizType > 0) {
            if (busType != null && busType != BasicBusinessTypeEnum.NULL && busType != BasicBusinessTypeEnum.Global) {
                realTimePay.setChecked(false);
                is_auto_apply.setChecked(false);
                busName = busType.name();
                mEtOrderNo.setText("1224699445");
            } else if (bizType == 9999) {
                realTimePay.setChecked(true);
                is_auto_apply.setChecked(true);
                mEtOrderNo.setText(getRandomOrderID(4));
                busName = "无线虚拟商户";
            }
        }
        if (isValued) {
            // The route checkbox is refreshed only after the new type is stored, because
            // setPaymentRoute builds its key from mBusinessTypeEnum.
            mBusinessTypeEnum = bizType;
            setPaymentRoute();
            bt_Bu.setText("已选择BU--" + busName + ":" + bizType);
            msg = "选择BU成功";
        } else {
            msg = "请选择正确的BU！";
        }
        if (showToast) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        return isValued;
    }

    /**
     * Runs on the IO thread from the copy button; an existing file at the target path is deleted
     * before the output stream opens, and any exception is printed and leaves the result false.
     */
    private boolean copyDB2SdCard() {
        boolean result = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            String filePath = FileUtil.getExternalDirPath() + "/ctrip_payment.db";
            File db = new File(filePath);
            if (db.exists()) {
                db.delete();
            }

            output = new FileOutputStream(db);
            input = new FileInputStream((File) null);
            byte[] buf = new byte[1024];
            int length = 0;
            while ((length = input.read(buf)) > 0) {
                output.write(buf, 0, length);
            }
            output.flush();
            if (db.getTotalSpace() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Empties the fields of one summary panel, using the same indices as summaryType: 0 for the
     * title, tag and content fields, 1 for the hotel fields, 2 for the car fields; other values do
     * nothing.
     */
    public void clearOrderSummary(int type) {
        switch (type) {
            case 0:
                etOrderTag.setText("");
                etOrderTitle.setText("");
                etOrderContent.setText("");
                break;
            case 1:
                etCheckinDate.setText("");
                etCheckoutDate.setText("");
                etNightCount.setText("");
                etRoomCount.setText("");
                break;
            case 2:
                mEtUseCarDuration.setText("");
                mEtTakeCarTime.setText("");
                mEtReturnCarTime.setText("");
                mEtCarModel.setText("");
                mEtTakeCarAddress.setText("");
                mEtReturnCarAddress.setText("");
                break;
        }
    }
}
