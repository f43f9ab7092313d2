/*
 * Builds a centered real-name verification panel from one inflated layout, then reshapes it for a
 * single mode: bank card, one or more travelers, Alipay or WeChat, Alipay confirmation, or
 * success. Each init method records its mode in currentAuthCode, and the one confirm button reads
 * that code to decide its action. Depending on the mode, it shows a confirmation alert, routes
 * through guardian verification, or calls the OnAuthClickListener directly. When an agreement row
 * is visible, an unchecked agreement switch blocks bank card and Alipay-confirmation submits.
 * Callers set the listener and call one init method before any click; rows are only ever added to
 * mMiddleLayout, never removed here.
 */
package ctrip.android.pay.business.auth.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.auth.model.GuardianInfoModel;
import ctrip.android.pay.business.auth.model.PayGetShowUserInfo;
import ctrip.android.pay.business.auth.util.IDCardUtil;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.foundation.view.component.SvgSwitcher;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证dialog
 */
public class PayAuthDialog extends LinearLayout {

    /**
     * Mode codes stored in currentAuthCode: the confirm button switches on them and the cancel
     * button passes them to cancelAuth. ALI_PAY_AUTH_CONFIRM is entered only through
     * changeToAliAuthProcessView, and AUTH_SUCCESS only through authSuccessResultView.
     */
    public static final int TRAVEL_PEOPLE_AUTH = 1;
    public static final int ALI_PAY_AUTH = 2;
    public static final int BANK_CARD_AUTH = 3;
    public static final int WECHAT_AUTH = 4;
    public static final int WECHAT_MINI_PROGRAM_AUTH = 5;
    public static final int AUTH_SUCCESS = 99;
    public static final int ALI_PAY_AUTH_CONFIRM = 100;
    /**
     * Wraps mMiddleLayout; each mode sets its visibility, and the multi-traveler list also sets
     * its height.
     */
    private ScrollView mMiddleScrollLayout = null; //绑定数据全部放在此scroll view下边
    private LinearLayout mMiddleLayout = null;     //绑定数据全部放在此layout下边
    private ImageView mTopAuthImageView = null;
    private TextView mTopTitlePaySuccess = null;
    private TextView mTitle = null; //标题部分
    private TextView mSmallTitle = null; //副标题部分
    private CtripTextView mBtnTxt = null; //按钮
    private OnAuthClickListener mAuthClickListener = null; //认证点击处理事件
    /**
     * Written by every init method and read by both button listeners, showConfirmDialog and the
     * alert's confirm callback, so it must be set before the user can tap.
     */
    public int currentAuthCode; //当前的认证code
    private LinearLayout llBtnContainer;
    private TextView btnCancel;
    private TextView tvTip;
    private LinearLayout mPayTipLayout = null;
    /**
     * Inserted with String.format into the subtitles of the bank card, traveler and third-party
     * modes; it stays empty if the constructor gets an empty value.
     */
    public String takeSpendName = "";
    /**
     * Set automatically when exactly one traveler is passed, otherwise when a row is tapped; the
     * traveler-mode confirm path hands it to the listener.
     */
    public AccountInfo selectTravelPeopleModel = null; //当前选中的出行人model
    /**
     * Assigned only by initBankCardAuthView; its userName fills the bank card confirmation alert.
     */
    PayGetShowUserInfo mPayGetShowUserInfo = null; //存储PayGetShowUserInfo信息
    /**
     * Assigned only by the bank card and traveler init methods; while it is null,
     * showConfirmDialog returns without doing anything.
     */
    FragmentActivity mFragmentActivity = null;
    /**
     * Starts in the layout's default state and is shown by setAgreementInfo only when a title and
     * a url were parsed; needInterceptSubmit checks its visibility before looking at the switch.
     */
    private ViewGroup agreementRoot;
    private SvgSwitcher switcher;

    /**
     * When present and it reports that guardian info is needed, submits first go through
     * goGuardianAuth and continue in its callback unless the listener already reports guardian
     * success.
     */
    private GuardianInfoModel guardianInfoModel = null;

    /**
     * initView runs before the two fields are assigned; nothing it does reads them, and
     * takeSpendName is only read later by the init methods.
     */
    public PayAuthDialog(Context context, String takeSpendName, GuardianInfoModel guardianInfoModel) {
        super(context);
        initView();
        this.takeSpendName = takeSpendName;
        this.guardianInfoModel = guardianInfoModel;
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below search this view.
        LayoutInflater.from(getContext()).inflate(R.layout.pay_auth_layout, this);
        setGravity(Gravity.CENTER);
        mPayTipLayout = findViewById(R.id.pay_auth_tip_layout);
        mTopTitlePaySuccess = (TextView) findViewById(R.id.pay_ad_title_tv);
        mMiddleScrollLayout = (ScrollView) findViewById(R.id.auth_middle_scroll_layout);
        mMiddleLayout = (LinearLayout) findViewById(R.id.auth_middle_layout);
        mTopAuthImageView = (ImageView) findViewById(R.id.auth_top_image);
        mTitle = (TextView) findViewById(R.id.auth_title);
        mSmallTitle = (TextView) findViewById(R.id.auth_small_title);
        llBtnContainer = findViewById(R.id.ll_btn_container);
        btnCancel = findViewById(R.id.btn_cancel);
        mBtnTxt = (CtripTextView) findViewById(R.id.auth_confirm_btn);
        // Looks up the listener and currentAuthCode only at tap time, so a later mode change by
        // another init method redirects the same button; with no listener set, a tap does nothing.
        mBtnTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthClickListener != null) {
                    switch (currentAuthCode) {
                        case TRAVEL_PEOPLE_AUTH:
                            // For the traveler mode showConfirmDialog skips the alert and passes
                            // selectTravelPeopleModel straight to confirmAuth.
                            showConfirmDialog(selectTravelPeopleModel.name);
                            break;
                        case ALI_PAY_AUTH:
                            mAuthClickListener.getAliAuthInfo(); //获取信息
                            break;
                        case BANK_CARD_AUTH://如果是银行卡认证
                            // A submit is blocked with a toast when the agreement row is shown and
                            // unchecked; otherwise the user's name goes into the confirmation
                            // alert.
                            if (!needInterceptSubmit()) {
                                showConfirmDialog(mPayGetShowUserInfo.userName);
                            }
                            break;
                        case WECHAT_AUTH:
                            mAuthClickListener.goWeChatAuth();
                            break;
                        case WECHAT_MINI_PROGRAM_AUTH:
                            mAuthClickListener.go2WeChatMiniProgram();
                            break;
                        case AUTH_SUCCESS://认证成功
                            mAuthClickListener.callBackToBu();
                            break;
                        case ALI_PAY_AUTH_CONFIRM://确认完善需要走认证支付流程
                            if (!needInterceptSubmit()) {
                                // Uses the same guardian test as showConfirmDialog: with guardian
                                // info required and not yet verified, confirmAuth(null) runs only
                                // from the guardian flow's callback; otherwise it runs at once.
                                if (Objects.nonNull(guardianInfoModel) && guardianInfoModel.isNeedGuardianInfo() &&
                                        Objects.nonNull(mAuthClickListener) && !mAuthClickListener.isGuardianAuthSuccess()) {
                                    mAuthClickListener.goGuardianAuth(new CtripDialogHandleEvent() {
                                        @Override
                                        public void callBack() {
                                            mAuthClickListener.confirmAuth(null);
                                        }
                                    }, guardianInfoModel);
                                } else {
                                    mAuthClickListener.confirmAuth(null);//开启认证流程
                                }

                            }
                            break;
                    }
                }
            }
        });
        tvTip = findViewById(R.id.tv_tip);
        // Cancel reports which mode was showing, so the listener can tell a skipped bank card step
        // from a skipped Alipay step.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthClickListener != null) {
                    mAuthClickListener.cancelAuth(currentAuthCode);
                }
            }
        });
        // Fills the whole parent with the content centered; these are FrameLayout parameters, so
        // the panel is meant to be added to a FrameLayout-style container.
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        //文字超出宽度时换用小字号样式
        tvTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the width check runs once after the first
                // layout pass instead of restyling on every later layout.
                tvTip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (ViewUtil.INSTANCE.isTextOverViewWidth(tvTip, tvTip.getText().toString())) {
                    TextViewCompat.setTextAppearance(tvTip, R.style.pay_text_12_888888);
                }
            }
        });

        agreementRoot = findViewById(R.id.pay_auth_agreement_root);
        switcher = agreementRoot.findViewById(R.id.pay_auth_agreement_icon);
        // Gives the agreement switch its checked and unchecked SVG resources; needInterceptSubmit
        // later reads its checked state.
        switcher.setResource(7123455, R.raw.pay_svg_select,
                7123455, R.raw.pay_svg_unselect);
    }

    /**
     * 初始化银行卡信息
     */
    public void initBankCardAuthView(FragmentActivity fragmentActivity, PayGetShowUserInfo showUserInfo) {
        // Bank card mode: shows the middle list with one read-only row of name, ID type and ID
        // number from showUserInfo.
        currentAuthCode = BANK_CARD_AUTH;
        mFragmentActivity = fragmentActivity;
        mPayGetShowUserInfo = showUserInfo;
        mMiddleScrollLayout.setVisibility(VISIBLE);
        //设置bg
        mTopAuthImageView.setBackgroundResource(R.drawable.pay_auth_top_bg_start);
        mTopTitlePaySuccess.setText(getResources().getString(R.string.pay_auth_general_complete_title));
        mTitle.setText(getResources().getString(R.string.pay_auth_card_title));
        mSmallTitle.setText(String.format(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_card_small_title), takeSpendName));
        mBtnTxt.setText(getResources().getString(R.string.pay_auth_card_submit));
        btnCancel.setText(getResources().getString(R.string.pay_auth_skip_step));
        //设置margin值
        setAuthLayoutMarginParams(18, mTopAuthImageView, mTitle);
        setAuthLayoutMarginParams(10, mSmallTitle);
        setAuthLayoutMarginParams(15, llBtnContainer);
        setAuthLayoutMarginParams(20, mMiddleScrollLayout);
        setLayoutWidthAndHeightParams(109, 93, mTopAuthImageView);
        //设置数据
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pay_auth_bank_item_layout, null);
        TextView name = itemView.findViewById(R.id.pay_auth_bank_item_name_text);
        name.setText("姓名");
        TextView tNameText = itemView.findViewById(R.id.pay_auth_bank_item_name);
        tNameText.setText(showUserInfo.userName);
        TextView tIDTypeText = itemView.findViewById(R.id.pay_auth_bank_item_idCardType);
        tIDTypeText.setText(showUserInfo.IDTypeStr);
        TextView tIDNumberText = itemView.findViewById(R.id.pay_auth_bank_item_idCardNumber);
        tIDNumberText.setText(showUserInfo.IDNo);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.INSTANCE.dp2px(60)));
        mMiddleLayout.addView(itemView);
        // 设置协议信息
        setAgreementInfo(showUserInfo.procotolInfos);
    }

    /**
     * 初始化用户出行人信息，一个或者多个
     */
    public void initTravelPeopleAuthView(FragmentActivity fragmentActivity, ArrayList<AccountInfo> spendPayGetShowUserInfos) {
        // The traveler mode starts with a disabled-looking, non-clickable button;
        // addTravelPeopleView re-enables it once a traveler is chosen.
        currentAuthCode = TRAVEL_PEOPLE_AUTH;
        mFragmentActivity = fragmentActivity;
        mMiddleScrollLayout.setVisibility(VISIBLE);
        //设置bg
        mTopAuthImageView.setBackgroundResource(R.drawable.pay_auth_top_bg_start);
        mBtnTxt.setBackgroundResource(R.drawable.pay_btn_auth_submit_unable);
        mBtnTxt.setClickable(false);
        mTopTitlePaySuccess.setText(getResources().getString(R.string.pay_auth_general_complete_title));
        mSmallTitle.setText(String.format(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_travel_people_small_title), takeSpendName));
        mBtnTxt.setText(getResources().getString(R.string.pay_auth_travel_people_submit));
        btnCancel.setText(getResources().getString(R.string.pay_auth_skip_step));
        addTravelPeopleView(spendPayGetShowUserInfos);
    }

    /**
     * 添加出行人信息
     */
    public void addTravelPeopleView(ArrayList<AccountInfo> spendPayGetShowUserInfos) {
        // Exactly one traveler gets a fixed row that is selected automatically. Any other count,
        // including zero, builds a tappable list; an empty list adds no rows, sets the scroll
        // height to 0 and leaves the button disabled.
        if (spendPayGetShowUserInfos.size() == 1) {
            AccountInfo userInfo = spendPayGetShowUserInfos.get(0);
            mTopAuthImageView.setVisibility(VISIBLE);
            mTitle.setText(getResources().getString(R.string.pay_auth_travel_people_title));
            //设置margin值
            setAuthLayoutMarginParams(18, mTopAuthImageView, mTitle);
            setAuthLayoutMarginParams(10, mSmallTitle);
            setAuthLayoutMarginParams(15, llBtnContainer);
            setAuthLayoutMarginParams(20, mMiddleScrollLayout);
            setLayoutWidthAndHeightParams(109, 93, mTopAuthImageView);
            //设置数据
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pay_auth_bank_item_layout, null);
            TextView name = itemView.findViewById(R.id.pay_auth_bank_item_name_text);
            name.setText("姓名");
            TextView tNameText = itemView.findViewById(R.id.pay_auth_bank_item_name);
            tNameText.setText(userInfo.name);
            TextView tIDTypeText = itemView.findViewById(R.id.pay_auth_bank_item_idCardType);
            tIDTypeText.setText(IDCardUtil.INSTANCE.getIDCardNameStr(userInfo.idCardType));
            TextView tIDNumberText = itemView.findViewById(R.id.pay_auth_bank_item_idCardNumber);
            tIDNumberText.setText(userInfo.idCardNumber);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.INSTANCE.dp2px(60)));
            // Auto-selecting the single entry is what lets the button be enabled right away
            // without a tap.
            selectTravelPeopleModel = spendPayGetShowUserInfos.get(0); //设置选中的为当前用户信息
            mBtnTxt.setBackgroundResource(R.drawable.pay_btn_auth_submit_selector); //设置为可以点击
            mBtnTxt.setClickable(true);
            mMiddleLayout.addView(itemView); //只添加一个，将此添加进去进行操作之
        } else {
            //设置bg
            mTopAuthImageView.setVisibility(GONE);
            mTitle.setText(getResources().getString(R.string.pay_auth_travel_peoples_title));
            //设置margin值
            setAuthLayoutMarginParams(20, mTitle);
            setAuthLayoutMarginParams(10, mSmallTitle);
            setAuthLayoutMarginParams(15, mMiddleScrollLayout, llBtnContainer);
            //每一行的高度
            int smallHeight = ViewUtil.INSTANCE.dp2px(Integer.valueOf(57));
            int largeHeight = ViewUtil.INSTANCE.dp2px(Integer.valueOf(159)); //列表最大高度
            int totalHeight = 0;
            for (int i = 0; i < spendPayGetShowUserInfos.size(); i++) {
                AccountInfo userInfo = spendPayGetShowUserInfos.get(i);
                // Each row is a new inner-class instance; the click listener captures this row so
                // it can select it and read its model.
                TravelPeopleItemView travelPeopleItemView = new TravelPeopleItemView(getContext());
                travelPeopleItemView.setTravelerInfoModelInfo(userInfo);
                travelPeopleItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every other row's mark before marking this one, so at most one
                        // row shows as selected.
                        setSelectTravelPeople(mMiddleLayout, travelPeopleItemView);
                        selectTravelPeopleModel = travelPeopleItemView.mTravelerInfoModel;
                        //设置选中之后btn的状态
                        if (!mBtnTxt.isClickable()) {
                            mBtnTxt.setBackgroundResource(R.drawable.pay_btn_auth_submit_selector);
                            mBtnTxt.setClickable(true);
                        }
                    }
                });
                mMiddleLayout.addView(travelPeopleItemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, smallHeight));
                totalHeight += smallHeight;
                // Dividers go only between rows, so n travelers give n minus 1 dividers.
                if (i != spendPayGetShowUserInfos.size() - 1) {
                    //添加分割线
                    addTravelListDivider(mMiddleLayout);
                }
            }
            //设置scrollview高度
            ViewGroup.LayoutParams scrollLayoutParams = mMiddleScrollLayout.getLayoutParams();
            if (totalHeight > largeHeight) {
                totalHeight = largeHeight;
            }
            ((LinearLayout.LayoutParams) scrollLayoutParams).height = totalHeight;
            mMiddleScrollLayout.setLayoutParams(scrollLayoutParams);
        }
    }

    /**
     * 初始化支付宝认证信息
     */
    public void initAliPayAuthView(int payType) {
        initThirdPayAuthView(payType, ALI_PAY_AUTH);
    }

    /**
     * Shared by the Alipay and WeChat modes: there is no middle list, and the image is larger
     * (134x114dp). payType 1 picks the fast-payment top title and 2 the general one; any other
     * value leaves the top title as it was.
     */
    public void initThirdPayAuthView(int payType, int authCode) {
        currentAuthCode = authCode;
        mMiddleScrollLayout.setVisibility(GONE);
        //设置bg
        mTopAuthImageView.setBackgroundResource(R.drawable.pay_auth_top_bg_start);
        //设置margin值
        setAuthLayoutMarginParams(20, mTopAuthImageView, mTitle);
        setAuthLayoutMarginParams(15, llBtnContainer);
        setAuthLayoutMarginParams(10, mSmallTitle);
        // 设置view的宽高，单位dp
        setLayoutWidthAndHeightParams(134, 114, mTopAuthImageView);
        if (payType == 1) { //快捷支付
            mTopTitlePaySuccess.setText(getResources().getString(R.string.pay_auth_fast_complete_title));
        } else if (payType == 2) {
            mTopTitlePaySuccess.setText(getResources().getString(R.string.pay_auth_general_complete_title));
        }
        // Both WeChat codes use the WeChat title; every other code, including ALI_PAY_AUTH, uses
        // the Alipay title.
        mTitle.setText(getResources().getString(authCode == WECHAT_AUTH || authCode == WECHAT_MINI_PROGRAM_AUTH ? R.string.pay_auth_wechat_title : R.string.pay_auth_ali_title));
        mSmallTitle.setText(String.format(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_card_small_title), takeSpendName));
        mBtnTxt.setText(getResources().getString(R.string.pay_auth_ali_submit));
        btnCancel.setText(getResources().getString(R.string.pay_auth_skip_step));
    }

    /**
     * 已经跳转过支付宝，进行确认完善信息支付宝页面流程
     */
    public void changeToAliAuthProcessView(String aliAuthName, String agreementJsonArray) {
        // Entered after returning from Alipay: shows the Alipay name for the user to confirm. The
        // tip layout is made INVISIBLE, which keeps its space in the layout, and the confirm
        // button now runs the guardian-aware confirmAuth(null) path.
        currentAuthCode = ALI_PAY_AUTH_CONFIRM;
        mPayTipLayout.setVisibility(INVISIBLE);
        mMiddleScrollLayout.setVisibility(VISIBLE);
        //设置bg
        mTopAuthImageView.setBackgroundResource(R.drawable.pay_auth_top_bg_confirm);
        setAuthLayoutMarginParams(20, mTopAuthImageView, mTitle);
        setAuthLayoutMarginParams(10, mSmallTitle);
        setAuthLayoutMarginParams(15, mMiddleScrollLayout, llBtnContainer);
        // 设置view的宽高，单位dp
        setLayoutWidthAndHeightParams(134, 114, mTopAuthImageView);
        mTitle.setText(getResources().getString(R.string.pay_auth_ali_confirm_title));
        mSmallTitle.setText(getResources().getString(R.string.pay_auth_ali_confirm_small_title));
        mSmallTitle.setGravity(Gravity.CENTER);
        mBtnTxt.setText(getResources().getString(R.string.pay_auth_ali_submit));
        btnCancel.setText(getResources().getString(R.string.pay_auth_skip_step));
        //添加支付宝信息
        View confirmView = LayoutInflater.from(getContext()).inflate(R.layout.pay_auth_ali_confirm_item_layout, null);
        TextView nameText = confirmView.findViewById(R.id.pay_auth_ali_confirm_name);
        nameText.setText(aliAuthName);
        // The confirm row is inflated without a parent, so this fixed 50dp height is what sizes
        // it.
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.INSTANCE.dp2px(Integer.valueOf(50))));
        mMiddleLayout.addView(confirmView);

        // The agreement JSON decides whether the checkbox row appears and so whether the submit
        // can be blocked.
        setAgreementInfo(agreementJsonArray);
    }

    /**
     * 认证成功的时候调用，只保留bg和btn
     */
    public void authSuccessResultView(AccountInfo accountInfo) {
        // Success mode keeps only the image, title and confirm button, and the button now calls
        // callBackToBu. accountInfo only chooses which of two success messages appears.
        currentAuthCode = AUTH_SUCCESS;
        setAuthLayoutMarginParams(25, mTopAuthImageView, mTitle);
        setAuthLayoutMarginParams(40, llBtnContainer);
        // 设置view的宽高，单位dp
        setLayoutWidthAndHeightParams(134, 114, mTopAuthImageView);
        // Adds 3dp bottom padding under the button container, which is the only part left below
        // the title.
        llBtnContainer.setPadding(0, 0, 0, ViewUtil.INSTANCE.dp2px(Integer.valueOf(3)));
        mPayTipLayout.setVisibility(INVISIBLE);
        mTopAuthImageView.setVisibility(VISIBLE);
        mSmallTitle.setVisibility(GONE);
        //隐藏不需要的view
        btnCancel.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        mMiddleScrollLayout.setVisibility(View.GONE);
        agreementRoot.setVisibility(View.GONE);

        mTopAuthImageView.setBackgroundResource(R.drawable.pay_auth_top_bg_end);
        if (accountInfo != null) {
            mTitle.setText(getResources().getString(R.string.pay_auth_submit_success_content));
        } else {
            mTitle.setText(getResources().getString(R.string.pay_auth_success_content));
        }
        mBtnTxt.setText(getResources().getString(R.string.pay_auth_single_btn_complete));
    }

    public void setGuardianInfoModel(GuardianInfoModel guardianInfoModel) {
        this.guardianInfoModel = guardianInfoModel;
    }

    /**
     * 设置dp为单位的数据
     */
    public void setAuthLayoutMarginParams(final int dpNum, View... views) {
        for (View view : views) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = ViewUtil.INSTANCE.dp2px(Integer.valueOf(dpNum));
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置view宽高
     */
    public void setLayoutWidthAndHeightParams(final int width, final int height, View... views) {
        for (View view : views) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = ViewUtil.INSTANCE.dp2px(Integer.valueOf(width));
            layoutParams.height = ViewUtil.INSTANCE.dp2px(Integer.valueOf(height));
            view.setLayoutParams(layoutParams);
        }
    }


    public void setAuthClickListener(OnAuthClickListener listener) {
        mAuthClickListener = listener;
    }


    /**
     * Callbacks the panel uses to leave the UI: each button path ends in exactly one of these
     * calls.
     */
    public interface OnAuthClickListener {
        void confirmAuth(AccountInfo model); //认证确认处理，参数有可能为null

        void cancelAuth(int authType); //取消认证处理

        void callBackToBu(); //认证成功后回调BU

        void goWeChatAuth();

        void go2WeChatMiniProgram();

        void getAliAuthInfo();

        /**
         * Queried before every guardian-gated submit; returning true skips goGuardianAuth.
         */
        boolean isGuardianAuthSuccess();

        /**
         * The event passed in resumes the interrupted submit when its callBack fires.
         */
        void goGuardianAuth(CtripDialogHandleEvent mEvent, GuardianInfoModel guardianInfoModel);

    }

    /**
     * 展示确认认证信息的dialog
     *
     * @param customerName 认证的信息（银行和根据名字去选择）
     */
    protected void showConfirmDialog(final String customerName) {
        // Only the bank card and traveler init methods set the activity, so in other modes this
        // call does nothing.
        if (mFragmentActivity == null) {
            return; //返回不做任何事情
        }
        // The traveler path returns here, before the guardian check below, so traveler
        // confirmation never goes through goGuardianAuth.
        if (currentAuthCode == TRAVEL_PEOPLE_AUTH) { //如果是选择出行人信息，不用弹确认信息，会直接跳转，不用处理
            mAuthClickListener.confirmAuth(selectTravelPeopleModel);
            return;
        }
        // When guardian info is needed and not yet verified, the alert is postponed until the
        // guardian flow calls back with the same name.
        if (Objects.nonNull(guardianInfoModel) && guardianInfoModel.isNeedGuardianInfo() &&
                Objects.nonNull(mAuthClickListener) && !mAuthClickListener.isGuardianAuthSuccess()) { // 需要监护人认证的弹窗
            mAuthClickListener.goGuardianAuth(new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    confirmAuth(customerName);
                }
            }, guardianInfoModel);
            return;
        }
        confirmAuth(customerName);
    }

    /**
     * Shows a two-button alert with the name inserted into the tip text, and logs a separate
     * action code for each button. The confirm button forwards confirmAuth(null) only while the
     * mode is still BANK_CARD_AUTH.
     */
    private void confirmAuth(String customerName) {
        AlertUtils.showExcute(mFragmentActivity,
                "",
                String.format(getResources().getString(R.string.pay_auth_info_tip), customerName),
                "取消",
                "立即认证",
                "tag",
                false,
                false,
                new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() { //取消按钮
                        PayUbtLogUtil.INSTANCE.payLogAction("c_pay_realname_alert_cancel", null, null, null);
                    }
                },
                new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() { //确认按钮
                        PayUbtLogUtil.INSTANCE.payLogAction("c_pay_realname_alert_confirm", null, null, null);
                        if (currentAuthCode == BANK_CARD_AUTH) {
                            mAuthClickListener.confirmAuth(null);
                        }
                    }
                });
    }

    /**
     * The layout also contains plain divider Views, so the instanceof test limits the deselect
     * pass to traveler rows.
     */
    private void setSelectTravelPeople(LinearLayout travelPeopleLayout, TravelPeopleItemView selectedItemView) {
        for (int i = 0; i < travelPeopleLayout.getChildCount(); i++) {
            View childView = travelPeopleLayout.getChildAt(i);
            if (childView instanceof TravelPeopleItemView) {
                if (!selectedItemView.equals(childView)) {
                    ((TravelPeopleItemView) childView).selectTravelPeople(false);
                }
            }
        }
        selectedItemView.selectTravelPeople(true); //设置选中人员
    }


    /**
     * A 1px line inset 15dp on each side, added between traveler rows.
     */
    private void addTravelListDivider(ViewGroup addLayout) {
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = ViewUtil.INSTANCE.dp2px(15);
        params.rightMargin = ViewUtil.INSTANCE.dp2px(15);
        view.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
        addLayout.addView(view, params);
    }

    /**
     * 出行人item的代码
     */
    public class TravelPeopleItemView extends RelativeLayout {


        /**
         * Views of one traveler row, found in the row layout inflated by initView.
         */
        private TextView mTravelPeopleName;
        private TextView mTravelPeopleIDType;
        private TextView mTravelPeopleIDNumber;
        private SVGImageView mTravelPeopleSVG;
        private boolean mIsSelected = false;
        /**
         * The traveler shown in this row; the outer click handler reads it directly to set
         * selectTravelPeopleModel.
         */
        private AccountInfo mTravelerInfoModel;

        /**
         * Every constructor inflates the same row layout, so rows built from XML or from code look
         * the same.
         */
        public TravelPeopleItemView(Context context) {
            super(context);
            initView(context);
        }

        public TravelPeopleItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public TravelPeopleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }


        private void initView(Context context) {
            // Inflating with this as root attaches the row's views to this RelativeLayout; the
            // returned view is this, so the lookups search the row.
            View itemView = LayoutInflater.from(context).inflate(R.layout.pay_auth_bank_list_item_layout, this);
            mTravelPeopleName = itemView.findViewById(R.id.pay_auth_bank_list_item_name);
            mTravelPeopleIDType = itemView.findViewById(R.id.pay_auth_bank_list_item_idCardType);
            mTravelPeopleIDNumber = itemView.findViewById(R.id.pay_auth_bank_list_item_idCardNumber);
            mTravelPeopleSVG = itemView.findViewById(R.id.pay_auth_bank_list_select_svg);
        }

        /**
         * Must be called before the row is shown or tapped; the model is kept for the selection
         * handler and its name, ID type label and ID number are displayed.
         */
        public void setTravelerInfoModelInfo(AccountInfo travelerInfoModel) {
            mTravelerInfoModel = travelerInfoModel;
            mTravelPeopleName.setText(travelerInfoModel.name);
            mTravelPeopleIDType.setText(IDCardUtil.INSTANCE.getIDCardNameStr(travelerInfoModel.idCardType));
            mTravelPeopleIDNumber.setText(travelerInfoModel.idCardNumber);
        }

        /**
         * Switches both the icon and its tint, so the selected and unselected states always differ
         * in color as well as shape.
         */
        public void selectTravelPeople(boolean isSelected) {
            mIsSelected = isSelected;
            if (isSelected) {
                mTravelPeopleSVG.setSvgPaintColor(getResources().getColor(R.color.color_099fde));
                mTravelPeopleSVG.setSvgSrc(R.raw.pay_auth_travel_select, getContext());
            } else {
                mTravelPeopleSVG.setSvgPaintColor(getResources().getColor(R.color.color_888888));
                mTravelPeopleSVG.setSvgSrc(R.raw.pay_auth_travel_un_select, getContext());
            }
        }

    }

    /**
     * Returns true, after showing a toast, only when the agreement row is visible, the switch
     * exists and it is unchecked. While the row is hidden, submits are never blocked.
     */
    private boolean needInterceptSubmit() {
        if (agreementRoot.getVisibility() == View.VISIBLE && Objects.nonNull(switcher) && !switcher.isChecked()) {
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_auth_agreement_tips));
            return true;
        }
        return false;
    }


    /**
     * Reads only the first object of a JSON array for title and url. Empty input, an empty array,
     * malformed JSON or an empty field all end with the row hidden, and a parse failure is also
     * logged.
     */
    private void setAgreementInfo(String json) {
        String title = null, url = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    JSONObject object = array.getJSONObject(0);
                    // optString returns an empty string for a missing key, which the isEmpty check
                    // below treats as absent.
                    title = object.optString("title");
                    url = object.optString("url");
                }
            } catch (Exception e) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_auth_agreement_parse_error");
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            agreementRoot.setVisibility(View.GONE);
            return;
        }
        // The title follows a fixed prefix. For a two-character title, the text is the 5-character
        // prefix, a space and the title, so start is 6: the grey style covers [0, 6) and the link
        // covers [6, 8).
        String text = String.format("阅读并同意 %1$s", title);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(title);
        // indexOf returns the first match, and the title is always inside the text, so this guard
        // is normally passed.
        if (start != -1) {
            spannable.setSpan(new TextAppearanceSpan(FoundationContextHolder.context, R.style.pay_text_12_999999), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final String finalUrl = url;
            spannable.setSpan(new CharsHelper.SilentTextSpan(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title opens the agreement url parsed above.
                    PayJumpUtil.openUrl(getContext(), finalUrl, "");
                }
            }, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_0086f6)), start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView agreementTitle = agreementRoot.findViewById(R.id.pay_auth_agreement_title);
        // Clickable spans only react to taps when LinkMovementMethod is set; the transparent
        // highlight removes the colored background on tap.
        agreementTitle.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTitle.setHighlightColor(Color.TRANSPARENT);
        agreementTitle.setText(spannable);
        // Shown only after the text is set, so a visible row always has a title and a url, which
        // needInterceptSubmit relies on.
        agreementRoot.setVisibility(View.VISIBLE);
    }

}
