package ctrip.android.pay.view.viewmodel.thirdpay;

import ctrip.android.pay.http.model.ThirdPartyInfo;
import ctrip.business.ViewModel;

/**
 * One third-party pay way (Alipay, WeChat, UnionPay ...) as the cashier lists it: the server entry,
 * its pay-type bit, display texts, icons and log codes.
 */
public class ThirdPayViewModel extends ViewModel {
    public ThirdPartyInfo infoModel;
    public String brandId = "";
    public String bankCode = "";
    public String name = "";
    /** pay-type bit of this way (e.g. 4 WeChat, 1024 Baidu wallet) */
    public int payType = 0;
    /** sub type of a third pay (e.g. 4 for a scan-code variant) */
    public int thirdSubPayType = 0;
    /** list tag; -1 for none */
    public int tag = 0;
    public boolean isMaintain = false;
    public String maintainText = "";
    public boolean isUnionPay = false;
    public boolean isNeedThirdFlag = false;
    public String promotionTxt = "";
    public String activityTitle = "";
    public String activityContent = "";
    public String dialogSubmitText = "";
    public String payWaylogCode = "";
    public String changelogCode = "";
    public int icon = 0;
    public int iconGrey = 0;
    public int iconDrawableGrey = 0;
    public int svgColor = 0;
}
