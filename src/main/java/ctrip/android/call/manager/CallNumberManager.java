/*
 * Resolves the numbers, business codes, labels and switches used by the calling feature, reading
 * each from mobile config categories and falling back to built-in defaults. Every getter fetches
 * its config model afresh on each call, so a config change takes effect on the next call. The
 * getters and their fallbacks share no state, apart from two static caches. One is the
 * business-code map, which a bulk init or a lazy per-name lookup fills. The other is a cached dial
 * number that the first successful config read sets.
 */
package ctrip.android.call.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.bus.Bus;
import ctrip.android.call.bean.CallType;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;
import ctrip.business.util.ChannelUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallNumberManager {

    /**
     * Default that getBizCode passes in when it lazily adds a name that the bulk init never added,
     * so an unknown name resolves to this code unless config gives one.
     */
    public final static String DEFAULT_BIZ_CODE = "00";
    public final static String DEFAULT_CHANNEL = "000"; // 默认渠道

    public final static String CUSTOMER_SPECAIL_BIZ_NAME = "CUSTOMER_SPECIAL";
    /**
     * Keys read from the service-call config category through the key lookup further down. Of
     * these, only the Android and iOS mainland keys are read by methods here.
     */
    public static final String CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER = "mainlandCtripServicePSTNNumber";
    public static final String CALL_CONFIG_KEY_OVERSEA_CTRIP_SERVICE_PSTN_NUMBER = "overSeaCtripServicePSTNNumber";
    public static final String CALL_CONFIG_KEY_HK_CTRIP_SERVICE_PSTN_NUMBER = "HKCtripServicePSTNNumber";
    public static final String CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_DISPLAY = "mainlandCtripServicePSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_OVERSEA_CTRIP_SERVICE_PSTN_NUMBER_DISPLAY = "overSeaCtripServicePSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_HK_CTRIP_SERVICE_PSTN_NUMBER_DISPLAY = "HKCtripServicePSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_VIP_SERVICE_PSTN_NUMBER = "vipServicePSTNNumber";
    public static final String CALL_CONFIG_KEY_VIP_SERVICE_VOIP_NUMBER = "vipServiceVoipNumber";
    public static final String CALL_CONFIG_KEY_CTRIP_SERVICE_VOIP_NUMBER = "ctripServiceVoipNumber";
    public static final String CALL_CONFIG_KEY_VIP_SERVICE_PSTN_NUMBER_DISPLAY = "vipServicePSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_IOS = "mainlandCtripServicePSTNNumberIOS";
    public static final String CALL_CONFIG_KEY_CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_ANDROID = "mainlandCtripServicePSTNNumberAndroid";
    public static final String CALL_CONFIG_KEY_CONSULT_WIDGET_OVERSEA_CTRIP_SERVICE_PSTN_NUMBER = "consultWidgetOverSeaCtripServicePSTNNumber";
    public static final String CALL_CONFIG_KEY_CONSULT_WIDGET_BIZTRAVEL_OVERSEA_PSTN_NUMBER= "consultWidgetBizTravelOverseaPSTNNumber";
    public static final String CALL_CONFIG_KEY_BIZTRAVEL_MAINLAND_PSTN_NUMBER = "bizTravelMainlandPSTNNumber";
    public static final String CALL_CONFIG_KEY_BIZTRAVEL_OVERSEA_PSTN_NUMBER= "bizTravelOverseaPSTNNumber";
    public static final String CALL_CONFIG_KEY_BIZTRAVEL_VOIP_NUMBER= "bizTravelVoipNumber";
    public static final String CALL_CONFIG_KEY_BIZTRAVEL_MAINLAND_PSTN_NUMBER_DISPLAY = "bizTravelMainlandPSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_BIZTRAVEL_OVERSEA_PSTN_NUMBER_DISPLAY= "bizTravelOverseaPSTNNumberDisplay";
    public static final String CALL_CONFIG_KEY_OVERSEA_PSTN_TITLE = "overSeaPSTNTitle";
    public static final String CALL_CONFIG_KEY_MAINLAND_PSTN_TITLE = "mainlandPSTNTitle";
    public static final String CALL_CONFIG_KEY_VIP_SERVICE_PSTN_TITLE = "vipServicePSTNTitle";
    public static final String CALL_CONFIG_KEY_VOIP_TITLE = "voipTitle";
    public static final String CALL_CONFIG_KEY_VOIP_SUB_TITLE = "voipSubTitle";


    public static final String CALL_CONFIG_KEY_CUSTOMER_SERVICE_CENTER_CONSULT_WIDGET_TITLE = "customerServiceCenterConsultWidgetTitle";
    public static final String CALL_CONFIG_KEY_CUSTOMER_SERVICE_CENTER_CONSULT_WIDGET_CALL_MODULE_TITLE = "customerServiceCenterConsultWidgetCallModuleTitle";


    public static final String CONSULT_WIDGET_OVERSEA_CTRIP_NO = "2100000000";
    public static final String OVERSEA_CTRIP_NO = "+862100000000";
    public static final String HK_CTRIP_NO = "+85200000000";
    public static final String TEST_CTRIP_NO = "02100000001";

    /**
     * Business names that serve both as keys of bizCodeMap and as property names in the
     * "GetBizCodeMapForA" config JSON. The match is case-sensitive, so the lowercase values such
     * as "ship" and "cshop" must match the config's spelling exactly.
     */
    public static final String CTCall_Hotel = "Hotel";// Common hotel order Products
    public static final String CTCall_Hotel_InlandHotel = "Hotel_InlandHotel";//InlandHotel order Products
    public static final String CTCall_Hotel_OverseasHotel = "Hotel_OverseasHotel"; //OutlandHotel order Products
    public static final String CTCall_HomeStay = "Hotel_HomeStay"; //HomeStay order Products
    public static final String CTCall_InlandFligh = "InlandFligh";//Inland air tickets Order Products
    public static final String CTCall_IntlFlight = "IntlFlight"; //International air tickets Order Products
    public static final String CTCall_Vacation = "Vacation"; //Vacation Common Orders Products
    public static final String CTCall_Vacation_PackageTour = "Vacation_PackageTour"; //Vacation PackageTour Orders Products
    public static final String CTCall_Vacation_PackageTour_Self_Package = "Vacation_PackageTour_Self_Package";//Vacation Self Package Products
    public static final String CTCall_Vocation_Local_guide = "Vacation_Local_Guide"; //Vacation Local guide order Products
    public static final String CTCall_Vacation_Ticket = "Vacation_Ticket"; //Vacation Tickets Order Products
    public static final String CTCall_Vacation_Visa = "Vacation_Visa"; //Vacation Visa Order Products
    public static final String CTCall_Vacation_Cruise = "Vacation_Cruise"; //Vacation Cruise Orders Products
    public static final String CTCall_Vacation_StudyTour = "Vacation_StudyTour"; //Vacation Study Tour Order Products
    public static final String CTCall_Vacation_FlightAndHotel = "Vacation_FlightAndHotel"; // Vacation Flight and Hotel Order packages Products
    public static final String CTCall_Vacation_Custom = "Vacation_Custom"; //Vacation Custom Travel Order Products
    public static final String CTCall_Car = "Car"; //Car Common orders products
    public static final String CTCall_Car_InlandSelfDriving = "Car_InlandSelfDriving"; //Domestic self-driving travel rental car order Products
    public static final String CTCall_Car_InlandSpecialCar = "Car_InlandSpecialCar"; //Domestic private travel car-hailing order Products
    public static final String CTCall_Car_OverseasSelfDriving = "Car_OverseasSelfDriving"; //Overseas self-driving travel rental car order Products
    public static final String CTCall_Car_OverseasSpecialCar = "Car_OverseasSpecialCar"; //Overseas private travel car-hailing Order Products
    public static final String CTCall_GiftCard = "GiftCard"; //GiftCard Order Products
    public static final String CTCall_CustomerService = "CustomerService"; //Customer Service common Products
    public static final String CTCall_CustomerService_Member = "CustomerService_Member";//Member service Products
    public static final String CTCall_CustomerService_Vip = "CustomerService_VIP";//Vip Member service Products
    public static final String CTCall_CustomerService_Complaint = "CustomerService_Complaint";//Complaint Service Products
    public static final String CTCall_CustomerService_Train = "CustomerService_Train";//Train Product order error recovery
    public static final String CTCall_CustomerService_Bus = "CustomerService_Bus";//Bus Product order error recovery
    public static final String CTCall_Order = "Order"; //Order Product common orders Products
    public static final String CTCall_Order_Hotel = "Order_Hotel";//Hotel order service Products
    public static final String CTCall_Order_InlandFlight = "Order_InlandFlight"; //Domestic air tickets Products
    public static final String CTCall_Order_IntlFlight = "Order_IntlFlight";//International air tickets Products
    public static final String CTCall_Order_Vacation = "Order_Vacation"; //Vacation Common service order Products
    public static final String CTCall_Order_Vacation_FlightAndHotel = "Order_Vacation_FlightAndHotel"; //Vacation Solicitation service orders / Outlet vacationFlight and Hotel Products
    public static final String CTCall_Order_Vacation_PackageTour = "Order_Vacation_PackageTour"; //Vacation PackageTour service order Products
    public static final String CTCall_Order_Vacation_Ticket = "Order_Vacation_Ticket"; //Vacation Tickets service order Products
    public static final String CTCall_Order_Vacation_TicketAndHotel = "Order_Vacation_TicketAndHotel"; //Vacation Ticket and Hotel order Products
    public static final String CTCall_Order_Vacation_Cruise = "Order_Vacation_Cruise"; //Vacation CruiseServer Products
    public static final String CTCall_Order_Vacation_Ticket_Entertainment = "Order_Vacation_Ticket_Entertainment"; //Vacation Ticket ordering Products (Ticket categories: performances + Show / exhibition)
    public static final String CTCall_Order_Vacation_Ticket_Ticket = "Order_Vacation_Ticket_Ticket"; //Vacation Ticket ordering Products (Ticket categories: Tickets)*
    public static final String CTCall_Order_Vacation_Visa = "Order_Vacation_Visa"; //Vacation Visa order Products
    public static final String CTCall_Order_Vacation_StudyTour = "Order_Vacation_StudyTour";//Vacation StudyTour service order Products
    public static final String CTCall_Order_Car = "Order_Car"; //Car common service order Products
    public static final String CTCall_Order_Car_InlandSelfDriving = "Order_Car_InlandSelfDriving"; //Domestic self-driving travel rental car order Products
    public static final String CTCall_Order_Car_InlandSpecialCar = "Order_Car_InlandSpecialCar"; //Domestic private travel car-hailing order Products
    public static final String CTCall_Order_Car_OverseasSelfDriving = "Order_Car_OverseasSelfDriving";//Overseas self-driving travel rental car order Products
    public static final String CTCall_Order_Car_OverseasSpecialCar = "Order_Car_OverseasSpecialCar"; //Overseas private travel car-hailing Order Products
    public static final String CTCall_InlandHotel_Order = "InlandHotel_Order";// Inland hotels Order Products
    public static final String CTCall_OverseasHotel_Order = "OverseasHotel_Order";// Overseas hotels Order Products
    public static final String CTCall_InlandFligh_Order = "InlandFligh_Order"; // Domestic flights Order Products
    public static final String CTCall_IntlFlight_Order = "IntlFlight_Order"; // International flights Order Products
    public static final String CTCall_Vacation_PackageTour_Order = "Vacation_PackageTour_Order"; // Tour orders Products
    public static final String CTCall_Vacation_Self_Package_Order = "Vacation_Self_Package_Order"; // Self-package orders Products
    public static final String CTCall_Vacation_Around_Travel_Order = "Vacation_Around_Travel_Order";// Surroundings orders Products
    public static final String CTCall_Train_Ticket_Order = "Train_Ticket_Order"; // Train orders Products
    public static final String CTCall_GiftCard_Order = "GiftCard_Order";// Gift cards Products
    public static final String CTCall_Global_Purchase_Order = "Global_Purchase_Order";// Global shopping Products
    public static final String CTCall_RailsIntl = "RailsIntl"; // International trains Products
    public static final String CTCall_Ship = "ship"; // Ship Products
    public static final String CTCall_CShop = "cshop"; // Mall exchange Products
    public static final String CTCall_BusinessTravel = "CrpTravel"; // enterprise 差旅


    /**
     * Cache for getCallNumber. It is set only when the config-derived Android mainland number is
     * non-empty, and never from the channel fallback, so the config is read again until a number
     * appears.
     */
    private static String callNumber;
    /**
     * Maps a business name to its code. After either init path runs for a name, the entry is the
     * non-empty config value or the supplied default, never empty unless that default is empty.
     */
    private static HashMap<String, String> bizCodeMap = new HashMap<>();


    public static int bShowTrainAndBus = 1;           //"1":显示 "0":隐藏


    /**
     * Writes an entry for every listed business name on every call, despite the "IfNeed" name.
     * Each call re-reads the config and overwrites earlier values, so calling it again picks up
     * changed config. The second argument is only the fallback used when the config has no
     * non-empty value. For example, if config has no "Hotel" property, "Hotel" maps to "09".
     */
    public static void initVoipHashMapIfNeed() {

        bizCodeInitFromMobileConfig(CTCall_Hotel, "09");
        bizCodeInitFromMobileConfig(CTCall_Hotel_InlandHotel, "10");
        bizCodeInitFromMobileConfig(CTCall_Hotel_OverseasHotel, "08");
        bizCodeInitFromMobileConfig(CTCall_HomeStay, "96");

        bizCodeInitFromMobileConfig(CTCall_InlandFligh, "20");
        bizCodeInitFromMobileConfig(CTCall_IntlFlight, "30");
        bizCodeInitFromMobileConfig(CTCall_Vacation, "40");

        bizCodeInitFromMobileConfig(CTCall_Vacation_PackageTour_Self_Package, "41");
        bizCodeInitFromMobileConfig(CTCall_Vocation_Local_guide, "42");
        bizCodeInitFromMobileConfig(CTCall_Vacation_Ticket, "43");
        bizCodeInitFromMobileConfig(CTCall_Vacation_Cruise, "44");
        bizCodeInitFromMobileConfig(CTCall_Vacation_StudyTour, "45");

        bizCodeInitFromMobileConfig(CTCall_Vacation_Custom, "47");

        bizCodeInitFromMobileConfig(CTCall_Car, "50");
        bizCodeInitFromMobileConfig(CTCall_Car_InlandSelfDriving, "51");
        bizCodeInitFromMobileConfig(CTCall_Car_InlandSpecialCar, "52");
        bizCodeInitFromMobileConfig(CTCall_Car_OverseasSelfDriving, "53");
        bizCodeInitFromMobileConfig(CTCall_Car_OverseasSpecialCar, "54");

        bizCodeInitFromMobileConfig(CTCall_GiftCard, "70");
        bizCodeInitFromMobileConfig(CTCall_CustomerService, "80");
        bizCodeInitFromMobileConfig(CTCall_CustomerService_Member, "81");
        bizCodeInitFromMobileConfig(CTCall_CustomerService_Complaint, "82");
        bizCodeInitFromMobileConfig(CTCall_CustomerService_Train, "610");
        bizCodeInitFromMobileConfig(CTCall_CustomerService_Bus, "620");
        bizCodeInitFromMobileConfig(CTCall_Order, "90");

        bizCodeInitFromMobileConfig(CTCall_Order_Hotel, "91");
        bizCodeInitFromMobileConfig(CTCall_Order_InlandFlight, "92");
        bizCodeInitFromMobileConfig(CTCall_Order_IntlFlight, "93");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation, "94");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_FlightAndHotel, "21");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_PackageTour, "22");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_Ticket, "23");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_Cruise, "24");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_StudyTour, "25");

        bizCodeInitFromMobileConfig(CTCall_Order_Car, "95");
        bizCodeInitFromMobileConfig(CTCall_Order_Car_InlandSelfDriving, "31");
        bizCodeInitFromMobileConfig(CTCall_Order_Car_InlandSpecialCar, "32");
        bizCodeInitFromMobileConfig(CTCall_Order_Car_OverseasSelfDriving, "33");
        bizCodeInitFromMobileConfig(CTCall_Order_Car_OverseasSpecialCar, "34");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_Visa, "26");
        bizCodeInitFromMobileConfig(CTCall_Vacation_Visa, "46");

        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_TicketAndHotel, "07");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_Ticket_Entertainment, "43");
        bizCodeInitFromMobileConfig(CTCall_Order_Vacation_Ticket_Ticket, "05");

        bizCodeInitFromMobileConfig(CTCall_Vacation_FlightAndHotel, "41");
        bizCodeInitFromMobileConfig(CTCall_Vacation_PackageTour, "42");

        // These two entries use the business name itself as the fallback, so without config
        // getBizCode("CustomerService_VIP") returns "CustomerService_VIP" rather than a numeric
        // code.
        bizCodeInitFromMobileConfig(CTCall_CustomerService_Vip, CTCall_CustomerService_Vip);
        bizCodeInitFromMobileConfig(CTCall_BusinessTravel, CTCall_BusinessTravel);

        bizCodeInitFromMobileConfig(CTCall_InlandHotel_Order, "11");
        bizCodeInitFromMobileConfig(CTCall_OverseasHotel_Order, "12");
        bizCodeInitFromMobileConfig(CTCall_InlandFligh_Order, "13");
        bizCodeInitFromMobileConfig(CTCall_IntlFlight_Order, "14");
        bizCodeInitFromMobileConfig(CTCall_Vacation_PackageTour_Order, "04");
        bizCodeInitFromMobileConfig(CTCall_Vacation_Self_Package_Order, "78");
        bizCodeInitFromMobileConfig(CTCall_Vacation_Around_Travel_Order, "49");
        bizCodeInitFromMobileConfig(CTCall_Train_Ticket_Order, "85");
        bizCodeInitFromMobileConfig(CTCall_GiftCard_Order, "71");
        bizCodeInitFromMobileConfig(CTCall_Global_Purchase_Order, "72");

        bizCodeInitFromMobileConfig(CTCall_CShop, "891");
        bizCodeInitFromMobileConfig(CTCall_RailsIntl, "630");
        bizCodeInitFromMobileConfig(CTCall_Ship, "640");

    }

    /**
     * Returns true when the number is null or empty, or when it equals the Android or the iOS
     * mainland number resolved from config. The comparison is exact, with no trimming. Each call
     * resolves both numbers, and each of those can fall back to the "givenNumber" value.
     */
    static public boolean isCtripServiceNumber(Context context, String no) {
        boolean ctripNo = false;
        // The empty check comes first, so a null number never reaches equals. An empty number
        // counts as a match.
        if (TextUtils.isEmpty(no) ||
                no.equals(CallNumberManager.getMainlandCtripServicePstnNumberForAndroid()) ||
                no.equals(CallNumberManager.getMainlandCtripServicePstnNumberForIOS())) {
            ctripNo = true;
        }
        return ctripNo;
    }


    /**
     * Gives the same result as the service-number check, with no other condition.
     */
    static public boolean isStraightChannel(Context context, String no) {

        boolean straightChanners = isCtripServiceNumber(context, no);
        return straightChanners;
    }

    /**
     * If the Mobile Client call channel is turned on
     */
    static public boolean isChannelEnabled(Context context, String no) {
        // Through the straight-channel check, the channel is enabled exactly when the number is
        // empty or matches one of the two configured mainland numbers.
        if (isStraightChannel(context, no)) {
            return true;
        }
        return false;
    }

    /**
     * Reads "givenNumber" from the call-number config category. It returns null when the model or
     * its JSON is missing, and an empty string when the JSON lacks the key, since optString
     * defaults to "".
     */
    public static String getABTestNumber() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetCtripCallNumberForA");
        String number = null;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                number = mainlandConfig.optString("givenNumber");
            }
        }

        LogUtil.d("new ABTest config number:" + number);

        return number;
    }

    /**
     * Prefers the Android-specific mainland key from the service-call category. When that value is
     * null or empty, it falls back to the call-number category's "givenNumber", which may itself
     * be null or empty.
     */
    public static String getMainlandCtripServicePstnNumberForAndroid() {

        String number = getCtripServiceCallConfigByKey(CALL_CONFIG_KEY_CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_ANDROID);

        if (TextUtils.isEmpty(number)) {
            number = getABTestNumber();
        }
        return number;
    }

    /**
     * Same two-step lookup as the Android variant, but with the iOS-specific key first. Both feed
     * the service-number comparison.
     */
    public static String getMainlandCtripServicePstnNumberForIOS() {

        String number = getCtripServiceCallConfigByKey(CALL_CONFIG_KEY_CALL_CONFIG_KEY_MAINLAND_CTRIP_SERVICE_PSTN_NUMBER_IOS);

        if (TextUtils.isEmpty(number)) {
            number = getABTestNumber();
        }
        return number;
    }

    /**
     * Reads any key from the call-number config category. An empty key returns null before any
     * config access. A missing model returns null, and a model without the key returns "".
     */
    public static String getMobileConfigNumber(String key){
        if(StringUtil.isEmpty(key)){
            return  null;
        }
        CtripMobileConfigModel mobileConfigModel= CtripMobileConfigManager.getMobileConfigModelByCategory("GetCtripCallNumberForA");
        String number=null;
        if(mobileConfigModel!=null){
            JSONObject mainlandConfig= mobileConfigModel.configJSON();
            if(mainlandConfig!=null){
                number=mainlandConfig.optString(key);
            }
        }
        LogUtil.d("getMobileConfigNumber number:"+number);

        return number;
    }

    /**
     * Shared lookup for the service-call category. It returns null for an empty key or missing
     * config, and "" when the config lacks the key, so callers test with TextUtils.isEmpty to
     * cover both cases.
     */
    public static String getCtripServiceCallConfigByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetCtripServiceCallConfigForA");
        String value = null;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                value = mainlandConfig.optString(key);
            }
        }
        return value;
    }

    /**
     * Falls back to 30 only when the model or its JSON is absent. Once the JSON exists, optInt
     * without a fallback yields 0 for a missing or non-numeric "vipGrade".
     */
    public static int getVIPDisplayGrade() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVIPDisplayConfigForA");
        int value = 30;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                value = mainlandConfig.optInt("vipGrade");
            }
        }
        return value;
    }

    /**
     * The preset value survives only when the "GetVoIPConfigInfoForA" model or its JSON is
     * missing. With the JSON present but no "CServiceDisplayCallNum", the result is "".
     */
    public static String getCtripCustomerNumber() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String number = "90000";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                number = mainlandConfig.optString("CServiceDisplayCallNum");
            }
        }
        LogUtil.d("getCtripCustomerNumber number:"+number);
        return number;
    }

    /**
     * Starts from CallType.CALL_TYPE_OTHER.value, but a present config JSON without "RemarkType"
     * replaces it with "".
     */
    public static String getRemarkType() {
        String remark = CallType.CALL_TYPE_OTHER.value;
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                remark = mainlandConfig.optString("RemarkType");
            }
        }
        return remark;
    }

    /**
     * Unlike the remark type, an empty or missing "RemarkText" still ends at the built-in default,
     * because the final check runs after the config read.
     */
    public static String getRemarkText() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String remark = "推荐";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                remark = mainlandConfig.optString("RemarkText");
            }
        }
        if(!TextUtils.isEmpty(remark)){
            return remark;
        }
        return "推荐";
    }

    /**
     * As with the customer number, the built-in name is kept only when no config JSON exists. A
     * JSON lacking "CServiceDisplayName" yields "".
     */
    public static String getCtripCustomerName() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String name = "官方客服";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                name = mainlandConfig.optString("CServiceDisplayName");
            }
        }
        LogUtil.d("CServiceDisplayName name:"+name);

        return name;
    }

    /**
     * Never returns empty: a missing model, a missing key or an empty value all return the
     * built-in title.
     */
    public static String getIncallInviteTitle() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String title = "";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                title = mainlandConfig.optString("IncallInviteTitle");
            }
        }
        if(TextUtils.isEmpty(title)){
            return "官方客服";
        }
        return title;
    }

    /**
     * True when the title contains the configured invite title as a substring. Because that title
     * is never empty, only an empty argument makes it false before the contains check.
     */
    public static boolean isIncallInviteTitle(String title) {
        String incallTitle = getIncallInviteTitle();
        if (TextUtils.isEmpty(incallTitle) || TextUtils.isEmpty(title)) {
            return false;
        }
        return title.contains(incallTitle);
    }

    /**
     * Checks the content against each non-empty phrase in the "IncallInviteContentFilter" array
     * and stops at the first substring hit. When no phrase matches, or there is no config at all,
     * it still tests the built-in phrase. That phrase is the default of getIncallInviteContent, so
     * content containing it always matches.
     */
    public static boolean isIncallInviteContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                JSONArray jsonArray = mainlandConfig.optJSONArray("IncallInviteContentFilter");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String filterPhrase = jsonArray.optString(i);
                        // Empty array entries are skipped because every string contains "", and an
                        // empty phrase would otherwise match any content.
                        if (!TextUtils.isEmpty(filterPhrase) && content.contains(filterPhrase)) {
                            return true;
                        }
                    }
                }
            }
        }
        if (content.contains("邀请您进行语音通话")) {
            return true;
        }
        return false;
    }

    /**
     * True when the content contains the cancel text. That text is never empty, so an empty
     * content is the only early false.
     */
    public static boolean isCancleIncallInviteContent(String content) {
        String incallcontent = getCancleIncallInviteContent();
        if (TextUtils.isEmpty(incallcontent) || TextUtils.isEmpty(content)) {
            return false;
        }
        return content.contains(incallcontent);
    }

    /**
     * The config value replaces the built-in text only when it is non-empty, so this never returns
     * empty.
     */
    public static String getIncallInviteContent() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String title = "邀请您进行语音通话";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null && !TextUtils.isEmpty(mainlandConfig.optString("IncallInviteContent"))) {
                title = mainlandConfig.optString("IncallInviteContent");
            }
        }
        return title;
    }

    /**
     * Same pattern as the invite content: the "CancelIncallInviteContent" value wins only when
     * non-empty, otherwise the built-in text is returned.
     */
    public static String getCancleIncallInviteContent() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String title = "未接来电";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null && !TextUtils.isEmpty(mainlandConfig.optString("CancelIncallInviteContent"))) {
                title = mainlandConfig.optString("CancelIncallInviteContent");
            }
        }
        return title;
    }


    /**
     * Returns 0 when config is missing or the key is absent or non-numeric, since optInt defaults
     * to 0.
     */
    public static int getContactRewriteUse() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                return mainlandConfig.optInt("contactRewriteUse");
            }
        }
        return 0;
    }

    /**
     * Any empty result, whether from a missing key or an empty value, falls back to the same
     * "+85200000000" literal that seeds the variable. That literal equals HK_CTRIP_NO.
     */
    public static String getCtripHKCustomerNumber() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        String number = "+85200000000";
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                number = mainlandConfig.optString("CtripHKCustomerNum");
            }
        }

        LogUtil.d("getCtripHKCustomerNumber number:"+number);
        if(!TextUtils.isEmpty(number)){
            return number;
        }
        return "+85200000000";

    }

    /**
     * Defaults to true only without config. A config JSON lacking the key makes optBoolean return
     * false.
     */
    public static boolean getOverlayWithoutNotificationPermission() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        boolean overview = true;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                overview = mainlandConfig.optBoolean("OverlayWithoutNotificationPermission");
            }
        }
        return overview;
    }

    /**
     * Passes 255 as the optInt fallback, so a missing model and a missing key both give 255.
     */
    public static int maxUUILength() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        int value = 255;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                value = mainlandConfig.optInt("maxUUILength", 255);
            }
        }
        return value;
    }

    /**
     * Inverts "DisableLogoutInBackground": absent config or an absent key both give true, and only
     * an explicit true in config turns it off.
     */
    public static boolean shouldLogoutInBackground() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        boolean should = true;
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                boolean value = mainlandConfig.optBoolean("DisableLogoutInBackground");
                should = !value;
            }
        }
        return should;
    }

    /**
     * Inverts "allowInboundCallWhileCalling", whose fallback is true. The result is true only when
     * config explicitly sets that key to false, and false when config is missing.
     */
    public static boolean refuseAllBusyIncoming() {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetVoIPConfigInfoForA");
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                boolean value = mainlandConfig.optBoolean("allowInboundCallWhileCalling",true);
                return !value;
            }
        }
        return false;
    }


    /**
     * Stores the non-empty config value for the name from "GetBizCodeMapForA", otherwise the given
     * default. It overwrites any earlier entry for that name.
     */
    private static void bizCodeInitFromMobileConfig(String bizName, String defaultBizCode) {
        CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("GetBizCodeMapForA");
        if (mobileConfigModel != null) {
            JSONObject mainlandConfig = mobileConfigModel.configJSON();
            if (mainlandConfig != null) {
                String bizCode = mainlandConfig.optString(bizName);
                if(TextUtils.isEmpty(bizCode))
                    bizCodeMap.put(bizName, defaultBizCode);
                else
                    bizCodeMap.put(bizName, bizCode);
                // Returns here so the default put below runs only when the model or its JSON is
                // missing.
                return;
            }
        }

        bizCodeMap.put(bizName, defaultBizCode);
    }

    /**
     * A null or empty name returns "" without touching the map. Otherwise the name's stored code
     * is returned, and a name with no entry is first added with DEFAULT_BIZ_CODE as fallback. For
     * example, an unlisted name with no config value returns "00".
     */
    public static String getBizCode(String bizName) {
        if (StringUtil.isEmpty(bizName))
            return "";
        String bizCode = bizCodeMap.get(bizName);
        if (StringUtil.isEmpty(bizCode)) {
            // Re-reads the map after the init so the result is whatever that init stored, config
            // value or default.
            bizCodeInitFromMobileConfig(bizName, DEFAULT_BIZ_CODE);
            bizCode = bizCodeMap.get(bizName);
        }
        return bizCode;
    }

    /**
     * Checks three sources in order: the cached number, the Android mainland number from config,
     * then the channel telephone for this context. Only the config result is cached. Returned
     * numbers are trimmed, while the cache keeps the untrimmed text.
     */
    public static String getCallNumber(Context context) {
        if (!TextUtils.isEmpty(callNumber)) {
            return callNumber.trim();
        }

        final String number = getMainlandCtripServicePstnNumberForAndroid();

        if (!TextUtils.isEmpty(number)) {
            callNumber = number;
            return number.trim();
        }

        // This fallback result is not cached, so later calls try the config again.
        return ChannelUtil.getChannelTelephone(context);
    }


    /**
     * Asks the bus service registered under "call/getNumber" for a number, using the application
     * context from FoundationContextHolder. A null or empty reply falls back to the channel
     * telephone.
     */
    public static String getTelNumberStr() {
        Context context = FoundationContextHolder.context.getApplicationContext();
        // The cast needs the bus reply to be a String or null; any other type throws
        // ClassCastException here.
        String busNumber = (String) Bus.callData(context,"call/getNumber");
        return StringUtil.emptyOrNull(busNumber) ? ChannelUtil.getChannelTelephone(context) : busNumber;
    }
}
