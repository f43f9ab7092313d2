package ctrip.android.pay.sender.cachebean;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentCacheBean extends PayBaseCacheBean {

    public int subUseEType = 0;
    /**
     * The default is 1 (yes), while the other int fields here start at 0.
     */
    public int cashOfReceiveBranch = 1;//到家专用：闪付卡是否为领取网点的服务卡；1：是；0：否
    public int cashOfReceiveSite = 0;//到家专用：站点ID

    /**
     * tips and extend start as empty maps and acceptableCCardList as an empty list, so callers can
     * add entries without a null check.
     */
    public Map<String, String> tips = new HashMap<>();
    public ArrayList<String> acceptableCCardList = new ArrayList<>();//可用的信用卡列表

    public boolean isNeedCardRisk = false;
    public String activityKey = "";//促销活动Key
    public boolean isIntegralGuarantee = false;//是否是订单担保支付
    public String payLinkV2; //联合登录比价入口的link
    public long integralGuaranteeAmount = 0;//套票支付必传，单门票支付时非必传，使用@getPayInfoList中支付方式中的amount
    public ThirdPayRequestViewModel thirdPayRequestViewModel;
    /**
     * Defaults to an empty string, not null, like activityKey.
     */
    @Deprecated
    public String seqId = "";//风控请求组回传，时间戳,
    public Map<String, String> extend = new HashMap<>();
    public long currentTime;//记录支付完成时间
    public int timeout = 0;//超时时间
    public int maxActivityCount;
    public String uidToken;//UidToken
    public int errorCode;//当发起支付出错时，记录出错码
    public boolean isNeedCheckUrl = true;
    public boolean schemeModel = false;//调用payment是否是scheme方式
    public int caller; //ipayCaller
}
