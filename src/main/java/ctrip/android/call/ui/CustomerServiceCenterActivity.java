/*
 * Shows a customer-service screen of call buttons grouped by business line, plus a Hong Kong call
 * row, an optional VIP row and an optional train tip. Most business buttons share one listener,
 * which passes a business key to getCallNumberAndMakeCall. That method serializes a consult-widget
 * request holding a VoIP item and a PSTN item and sends it over the Bus to "call/consultwidget";
 * the Hong Kong row instead places a PSTN call directly. VIP buttons open a chat URI, place a VIP
 * PSTN call or dismiss a notice. State shared across visits lives in the "CommonSp" key-value
 * store: the dismissed-notice flag and the last train-tip config.
 */
package ctrip.android.call.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.CtripIconFont;
import ctrip.android.bus.Bus;
import ctrip.android.call.CallBusObject;
import ctrip.android.call.R;
import ctrip.android.call.bean.DestinationType;
import ctrip.android.call.consultwidget.bean.CTPstnConsultItemParam;
import ctrip.android.call.consultwidget.bean.ConsultItemParam;
import ctrip.android.call.consultwidget.bean.ConsultModuleParam;
import ctrip.android.call.consultwidget.bean.ConsultWidgetParam;
import ctrip.android.call.consultwidget.bean.VoIPConsultItemParam;
import ctrip.android.call.consultwidget.manager.CTCallManager;
import ctrip.android.call.manager.CallNumberManager;
import ctrip.android.call.manager.CtripCallAccountManager;
import ctrip.android.call.util.CallTrace;
import ctrip.android.call.util.VoIPCTKVStorageUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.business.util.CheckDoubleClick;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity launched through getIntent so the trace-content extra is set; onCreate inflates the
 * layout and initView does all wiring, so no other lifecycle callback is overridden.
 */
public class CustomerServiceCenterActivity extends CtripBaseActivity {
    /**
     * Intent extra key for trace content; getIntent writes it and the end of initView reads it
     * into traceContent.
     */
    public static final String EXTRA_TRACE_CONTENT = "extra_trace_content";
    /**
     * Flag in the "CommonSp" store; once true, setVIPLayoutVisible keeps the VIP notice hidden on
     * later visits.
     */
    private static final String KEY_VIP_LAYOUT_SHOWED = "vip_layout_showed";
    /**
     * Page ID sent with the VIP PSTN call, the chat URI and every consult-widget request from this
     * screen.
     */
    private static final String CUSTOMER_SERVICE_ACTIVITY_PAGE_ID = "CustomService_zlym";
    /**
     * Container of the VIP row; visible only when checkIfVIP passes.
     */
    private RelativeLayout rl_vip_call_layout;
    /**
     * Notice shown with the VIP row until a btn_get_it or vip_operation_layout tap dismisses it.
     */
    private RelativeLayout vip_notification_layout;
    /**
     * Trace content from the launch intent; getCallNumberAndMakeCall replaces an empty value with
     * CallBusObject.getPageID() and keeps that for later taps.
     */
    private String traceContent;
    /**
     * Maps each business button id to a business key for the consult widget and, separately, to a
     * click-trace name; the two differ for the home stay button (Hotel_HomeStay vs HomeStay) and
     * the local guide button (Vacation_Local_Guide vs LocalGuide).
     */
    private View.OnClickListener callToBuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String businessTrace = null;
            // The order button opens the widget but leaves businessTrace null, so no business
            // click is traced for it.
            if (v.getId() == R.id.call_order) {
                getCallNumberAndMakeCall("Order");
                businessTrace = null;
            } else if (v.getId() == R.id.call_hotel_inland) {
                getCallNumberAndMakeCall("Hotel_InlandHotel");
                businessTrace = "Hotel_InlandHotel";
            } else if (v.getId() == R.id.call_hotel_overseas) {
                getCallNumberAndMakeCall("Hotel_OverseasHotel");
                businessTrace = "Hotel_OverseasHotel";
            } else if (v.getId() == R.id.call_flight_inland) {
                getCallNumberAndMakeCall("InlandFligh");
                businessTrace = "InlandFligh";
            } else if (v.getId() == R.id.call_flight_overseas) {
                getCallNumberAndMakeCall("IntlFlight");
                businessTrace = "IntlFlight";
            } else if (v.getId() == R.id.call_car_inland_selfdriving) {
                getCallNumberAndMakeCall("Car_InlandSelfDriving");
                businessTrace = "Car_InlandSelfDriving";
            } else if (v.getId() == R.id.call_car_inland_specialcar) {
                getCallNumberAndMakeCall("Car_InlandSpecialCar");
                businessTrace = "Car_InlandSpecialCar";
            } else if (v.getId() == R.id.call_car_overseas_specialcar) {
                getCallNumberAndMakeCall("Car_OverseasSpecialCar");
                businessTrace = "Car_OverseasSpecialCar";
            } else if (v.getId() == R.id.call_car_overseas_selfdriving) {
                getCallNumberAndMakeCall("Car_OverseasSelfDriving");
                businessTrace = "Car_OverseasSelfDriving";
            } else if (v.getId() == R.id.call_homestay) {
                getCallNumberAndMakeCall("Hotel_HomeStay");
                businessTrace = "HomeStay";
            } else if (v.getId() == R.id.call_train) {
                getCallNumberAndMakeCall("CustomerService_Train");
                businessTrace = "CustomerService_Train";
            } else if (v.getId() == R.id.call_bus) {
                getCallNumberAndMakeCall("CustomerService_Bus");
                businessTrace = "CustomerService_Bus";
            } else if (v.getId() == R.id.call_vacation_packagetour_self_package) {
                getCallNumberAndMakeCall("Vacation_PackageTour_Self_Package");
                businessTrace = "Vacation_PackageTour_Self_Package";
            } else if (v.getId() == R.id.call_custom_travel) {
                getCallNumberAndMakeCall("Vacation_Custom");
                businessTrace = "Vacation_Custom";
            } else if (v.getId() == R.id.call_visa) {
                getCallNumberAndMakeCall("Vacation_Visa");
                businessTrace = "Vacation_Visa";
            } else if (v.getId() == R.id.call_vacation_ticket) {
                getCallNumberAndMakeCall("Vacation_Ticket");
                businessTrace = "Vacation_Ticket";
            } else if (v.getId() == R.id.call_vacation_studytour) {
                getCallNumberAndMakeCall("Vacation_StudyTour");
                businessTrace = "Vacation_StudyTour";
            } else if (v.getId() == R.id.call_customerservice_member) {
                getCallNumberAndMakeCall("CustomerService_Member");
                businessTrace = "CustomerService_Member";
            } else if (v.getId() == R.id.call_giftcard) {
                getCallNumberAndMakeCall("GiftCard");
                businessTrace = "GiftCard";
            } else if (v.getId() == R.id.call_business_travel) {
                getCallNumberAndMakeCall("CrpTravel");
                businessTrace = "CrpTravel";
            } else if (v.getId() == R.id.call_local_guide) {
                getCallNumberAndMakeCall("Vacation_Local_Guide");
                businessTrace = "LocalGuide";
            } else if (v.getId() == R.id.call_cruise) {
                getCallNumberAndMakeCall("Vacation_Cruise");
                businessTrace = "Vacation_Cruise";
            } else if (v.getId() == R.id.call_customerservice_complaint) {
                getCallNumberAndMakeCall("CustomerService_Complaint");
                businessTrace = "CustomerService_Complaint";
            } else if (v.getId() == R.id.call_honko_linearlayout) {
                // The Hong Kong row bypasses the consult widget and the double-click check: it
                // dials the configured number, or CallNumberManager's Hong Kong number when the
                // config value is empty.
                String phoneNumber = CallNumberManager.getCtripServiceCallConfigByKey("HKCtripServicePSTNNumber");
                CTCallManager.makePSTNCallInner(CustomerServiceCenterActivity.this, TextUtils.isEmpty(phoneNumber) ? CallNumberManager.getCtripHKCustomerNumber() : phoneNumber, null, null, null, null);
                businessTrace = "hongkong";
            }
            // An id matched by none of the branches above leaves businessTrace null, so nothing is
            // traced.
            if (!TextUtils.isEmpty(businessTrace))
                CallTrace.traceClickBusiness(businessTrace);
        }
    };

    /**
     * Handles the VIP row: open chat, place the VIP phone call, or dismiss the notice.
     */
    private View.OnClickListener vipItemClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.rl_vip_im_service_layout) {
                doCustomerServiceChat();
            } else if (v.getId() == R.id.rl_vip_call_service_layout) {
                doVIPCTPstnCall();
            } else if (v.getId() == R.id.btn_get_it || v.getId() == R.id.vip_operation_layout) {
                // Dismissal is applied now and also persisted, so setVIPLayoutVisible keeps the
                // notice hidden the next time the screen opens.
                vip_notification_layout.setVisibility(View.GONE);
                VoIPCTKVStorageUtil.setBoolean("CommonSp", KEY_VIP_LAYOUT_SHOWED, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views in this layout, so it must run after setContentView.
        setContentView(R.layout.call_activity_try_call);
        initView();
    }

    /**
     * Builds the launch intent; a null traceContent is allowed, because getCallNumberAndMakeCall
     * later falls back to the bus page ID when the value is empty.
     */
    public static Intent getIntent(Context context, String traceContent){
        Intent intent = new Intent(context, CustomerServiceCenterActivity.class);
        intent.putExtra(EXTRA_TRACE_CONTENT, traceContent);
        return intent;
    }

    /**
     * Wires the buttons, sets icon glyphs, fills the Hong Kong number text, decides VIP and
     * train-tip visibility, and finally reads the trace content from the intent.
     */
    private void initView() {
        findViewById(R.id.call_order).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_hotel_inland).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_hotel_overseas).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_homestay).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_flight_inland).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_flight_overseas).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_car_inland_selfdriving).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_car_inland_specialcar).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_car_overseas_specialcar).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_car_overseas_selfdriving).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_train).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_bus).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_cruise).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_vacation_packagetour_self_package).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_custom_travel).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_visa).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_vacation_ticket).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_vacation_studytour).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_customerservice_member).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_giftcard).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_customerservice_complaint).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_honko_linearlayout).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_business_travel).setOnClickListener(callToBuClickListener);
        findViewById(R.id.call_local_guide).setOnClickListener(callToBuClickListener);
        // VIP customer selection
        findViewById(R.id.rl_vip_im_service_layout).setOnClickListener(vipItemClickListener);
        findViewById(R.id.rl_vip_call_service_layout).setOnClickListener(vipItemClickListener);
        findViewById(R.id.btn_get_it).setOnClickListener(vipItemClickListener);
        findViewById(R.id.vip_operation_layout).setOnClickListener(vipItemClickListener);
        // Set Icon
        TextView hotelRegionIcon = (TextView) findViewById(R.id.tv_hotel_region_icon);
        TextView trafficRegionIcon = (TextView) findViewById(R.id.tv_traffic_region_icon);
        TextView tourServiceIcon = (TextView) findViewById(R.id.tv_tour_service_icon);
        TextView othersRegionIcon = (TextView) findViewById(R.id.tv_others_region_icon);
        // Each icon view gets the icon-font typeface so the private-use characters set below
        // render as glyphs rather than as missing characters.
        hotelRegionIcon.setTypeface(CtripIconFont.instance().findTypeFace(this, R.raw.iconfont_ctrip_base));
        trafficRegionIcon.setTypeface(CtripIconFont.instance().findTypeFace(this, R.raw.iconfont_ctrip_base));
        tourServiceIcon.setTypeface(CtripIconFont.instance().findTypeFace(this, R.raw.iconfont_ctrip_base));
        othersRegionIcon.setTypeface(CtripIconFont.instance().findTypeFace(this, R.raw.iconfont_ctrip_base));

        hotelRegionIcon.setText("\ue04d");
        trafficRegionIcon.setText("\ue2b4");
        tourServiceIcon.setText("\ue04f");
        othersRegionIcon.setText("\ue2b0");
        // HK Service Number
        TextView hkServiceCallText = (TextView) findViewById(R.id.text_hk_service_call);
        // Display text comes from config first; only when it is empty is the raw Hong Kong number
        // reformatted with dashes by formatHKTelephone.
        String callText = CallNumberManager.getCtripServiceCallConfigByKey("HKCtripServicePSTNNumberDisplay");
        hkServiceCallText.setText(TextUtils.isEmpty(callText) ? formatHKTelephone(CallNumberManager.getCtripHKCustomerNumber()) : callText);
        // VIP layout
        rl_vip_call_layout = (RelativeLayout) findViewById(R.id.rl_vip_call_layout);
        vip_notification_layout = (RelativeLayout) findViewById(R.id.vip_notification_layout);
        // Must follow the two lookups above, since setVIPLayoutVisible sets the visibility of both
        // fields.
        setVIPLayoutVisible();

        findViewById(R.id.voip_common_titleview_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkTooMuchCallOfTrain();

        // traceContent is read here but used only on a later button tap, so its position after the
        // other setup steps does not affect any of them.
        Intent intent = getIntent();
        if (intent != null) {
            traceContent = intent.getStringExtra(EXTRA_TRACE_CONTENT);
        }
    }

    /**
     * Places a VIP PSTN call to the number configured under vipServicePSTNNumber, or to the
     * built-in fallback when that key is empty, tagged with the CustomerService_VIP business name
     * and this page's ID.
     */
    private void doVIPCTPstnCall() {
        String customerServiceNumber = CallNumberManager.getCtripServiceCallConfigByKey("vipServicePSTNNumber");
        customerServiceNumber = TextUtils.isEmpty(customerServiceNumber) ? "4001234567" : customerServiceNumber;
        CTCallManager.makeCTPSTNCall(this, DestinationType.DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP.getCallTypeStringValue(),
                customerServiceNumber, "CustomerService_VIP", null, CUSTOMER_SERVICE_ACTIVITY_PAGE_ID, null);
    }

    /**
     * Splits a string of ten or more characters into 4-4-rest groups: "0123456789" becomes
     * "0123-4567-89" and a twelve-character number becomes three groups of four. Null or shorter
     * input is returned unchanged.
     */
    private String formatHKTelephone(String number) {
        if (number != null && number.length() >= 10) {
            return number.substring(0, 4)
                    + "-" + number.substring(4, 8)
                    + "-" + number.substring(8, number.length());
        } else {
            return number;
        }
    }

    /**
     * Shows a train-tip banner driven by the TooMuchCallOfTrainTicket config category. The
     * callback copies the config's needShow, shownText and gotoUrl into the "CommonSp" store. The
     * banner below is set from whatever is stored when those reads run; if the callback has not
     * run yet, these are values saved on an earlier visit or the defaults, which mean hidden, no
     * text and no link.
     */
    private void checkTooMuchCallOfTrain() {
        final LinearLayout trainTipsLayout = (LinearLayout)this.findViewById(R.id.layout_train_tips);
        final TextView trainTipsText = (TextView)this.findViewById(R.id.tv_train_tips_text);
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("TooMuchCallOfTrainTicket", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                // A null model or null config object leaves the stored values as they were.
                if (ctripMobileConfigModel != null) {
                    JSONObject categoryJson = ctripMobileConfigModel.configJSON();
                    if (categoryJson != null) {
                        VoIPCTKVStorageUtil.setBoolean("CommonSp", "TooMuchCallOfTrainTicketNeedShow",
                                categoryJson.optBoolean("needShow", false));
                        VoIPCTKVStorageUtil.setString("CommonSp", "TooMuchCallOfTrainTicketShowText",
                                categoryJson.optString("shownText", ""));
                        VoIPCTKVStorageUtil.setString("CommonSp", "TooMuchCallOfTrainTicketGotoUrl",
                                categoryJson.optString("gotoUrl", ""));
                    }
                }
            }
        });


        boolean needShow = VoIPCTKVStorageUtil.getBoolean("CommonSp", "TooMuchCallOfTrainTicketNeedShow", false);
        String shownText = VoIPCTKVStorageUtil.getString("CommonSp", "TooMuchCallOfTrainTicketShowText", "");
        final String gotoUrl = VoIPCTKVStorageUtil.getString("CommonSp", "TooMuchCallOfTrainTicketGotoUrl", "");
        trainTipsLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);

        if (needShow) {
            // Banner width is fixed at 120 dp, converted to pixels for this device.
            trainTipsLayout.getLayoutParams().width = DeviceInfoUtil.getPixelFromDip(120);
            // Empty text keeps whatever text the layout already defines.
            if (!StringUtil.isEmpty(shownText)) {
                trainTipsText.setText(shownText);
            }
            trainTipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with an empty URL does nothing and is not logged.
                    if (!StringUtil.isEmpty(gotoUrl)) {
                        CTRouter.openUri(CustomerServiceCenterActivity.this, gotoUrl, "");
                        UBTLogUtil.logMetric("o_voip_click_train_tips", 0.0, null);
                    }
                }
            });
        }
    }

    /**
     * Opens the pre-sale customer-service chat through the router, passing this screen's page ID
     * in the URI query.
     */
    private void doCustomerServiceChat() {
        String uri = "ctrip://wireless/chat_customerServiceChat?isPreSale=1&sceneCode=0&bizType=1327&pageId=" + CUSTOMER_SERVICE_ACTIVITY_PAGE_ID;
        CTRouter.openUri(this, uri, null);
    }

    /**
     * Non-VIP users see neither the VIP row nor its notice. VIP users always see the row, and see
     * the notice only until it has been dismissed once.
     */
    private void setVIPLayoutVisible() {
        if (checkIfVIP()) {
            rl_vip_call_layout.setVisibility(View.VISIBLE);
            if (!VoIPCTKVStorageUtil.getBoolean("CommonSp", KEY_VIP_LAYOUT_SHOWED, false)) {
                vip_notification_layout.setVisibility(View.VISIBLE);
            } else {
                vip_notification_layout.setVisibility(View.GONE);
            }
        } else {
            rl_vip_call_layout.setVisibility(View.GONE);
            vip_notification_layout.setVisibility(View.GONE);
        }
    }

    /**
     * A user counts as VIP only when logged in, a user model exists, its vipGrade is at least
     * CallNumberManager.getVIPDisplayGrade(), and CtripCallAccountManager.showVIPOperationLayout()
     * returns true; the last check runs only when the grade test passes.
     */
    private boolean checkIfVIP() {
        if (!isLogin()) {
            return false;
        }

        LoginUserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();

        if (userInfoViewModel == null) {
            return false;
        }
        int userGrade = userInfoViewModel.vipGrade;

        return userGrade >= CallNumberManager.getVIPDisplayGrade() && CtripCallAccountManager.showVIPOperationLayout();
    }

    private boolean isLogin() {
        return !CtripLoginManager.isLoginOut();
    }

    /**
     * Builds and sends the consult-widget request for one business. The widget holds one module
     * containing a VoIP item with weight 4 and a CTPSTN item with weight 1, both carrying
     * businessName. Widget and module titles come from config, with built-in defaults when the
     * config value is empty.
     */
    private void getCallNumberAndMakeCall(String businessName) {
        // A fast repeated tap returns before any request is built, so rapid taps do not send
        // repeated widget requests.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }

        ConsultWidgetParam consultWidgetParam = new ConsultWidgetParam();
        String widgetTitle = CallNumberManager.getCtripServiceCallConfigByKey("customerServiceCenterConsultWidgetTitle");
        consultWidgetParam.widgetTitle = TextUtils.isEmpty(widgetTitle) ? "拨打电话" : widgetTitle;
        // The fallback is stored back into traceContent, so later taps reuse it without asking
        // CallBusObject again.
        if (TextUtils.isEmpty(traceContent)) {
            traceContent = CallBusObject.getPageID();
        }
        consultWidgetParam.traceContent = traceContent;
        consultWidgetParam.pageId = CUSTOMER_SERVICE_ACTIVITY_PAGE_ID;

        List<ConsultModuleParam> consultModuleDataList = new ArrayList<ConsultModuleParam>();
        ConsultModuleParam consultModuleParam = new ConsultModuleParam();
        String moduleTitle = CallNumberManager.getCtripServiceCallConfigByKey("customerServiceCenterConsultWidgetCallModuleTitle");
        consultModuleParam.moduleTitle = TextUtils.isEmpty(moduleTitle) ? "携程客服" : moduleTitle;

        List<ConsultItemParam> consultItemDataList = new ArrayList<ConsultItemParam>();
        VoIPConsultItemParam voipItemData = new VoIPConsultItemParam();
        voipItemData.itemType = "VOIP";
        voipItemData.itemWeight = 4;
        voipItemData.destinationType = DestinationType.DESTINATION_TYPE_TO_CTRIP_SERVICE.getCallTypeStringValue();
        voipItemData.businessName = businessName;

        CTPstnConsultItemParam pstnItemData = new CTPstnConsultItemParam();
        pstnItemData.itemType = "CTPSTN";
        pstnItemData.itemWeight = 1;
        // The PSTN destination depends on the business key, compared ignoring case: CrpTravel goes
        // to business travel and CustomerService_VIP to the VIP line. An empty key, or any other
        // key such as "InlandFligh", goes to the general service line. The VoIP item always uses
        // the general service destination.
        if (TextUtils.isEmpty(businessName)) {
            pstnItemData.destinationType = DestinationType.DESTINATION_TYPE_TO_CTRIP_SERVICE.getCallTypeStringValue();
        } else if (businessName.equalsIgnoreCase("CrpTravel")) {
            pstnItemData.destinationType = DestinationType.DESTINATION_TYPE_TO_BUSINESS_TRAVEL.getCallTypeStringValue();
        } else if (businessName.equalsIgnoreCase("CustomerService_VIP")) {
            pstnItemData.destinationType = DestinationType.DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP.getCallTypeStringValue();
        } else {
            pstnItemData.destinationType = DestinationType.DESTINATION_TYPE_TO_CTRIP_SERVICE.getCallTypeStringValue();
        }
        pstnItemData.businessName = businessName;

        // Items are added VoIP first, then PSTN; ordering by weight is left to the widget, since
        // weights are set above.
        consultItemDataList.add(voipItemData);
        consultItemDataList.add(pstnItemData);
        consultModuleParam.consultItemDataList = consultItemDataList;
        consultModuleDataList.add(consultModuleParam);
        consultWidgetParam.consultModuleDataList = consultModuleDataList;

        // fastjson serializes the whole parameter tree, and this string is the only payload sent
        // to the consult-widget handler.
        String actionParams = JSON.toJSONString(consultWidgetParam);

        // An empty serialization result sends nothing, so the tap has no visible effect.
        if (!TextUtils.isEmpty(actionParams)) {
            Bus.asyncCallData(CustomerServiceCenterActivity.this, "call/consultwidget", null, actionParams);
        }
    }
}
