/*
 * Page state for instalment payment: the term options from the server and their list wrappers,
 * coupons, SMS-verification and contract identity fields, and display texts. getCurrentSelectInfo
 * finds the chosen term by a status bit, and createWrapList rebuilds the view list from
 * stageInformationList. assignCoupons and fetchSelectedCoupon treat coupons as holding the current
 * coupon in its first slot.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.server.model.TagShowModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;

import java.util.ArrayList;
import java.util.List;

public class StageInfoModel extends ViewModel {
    public StageInfoModel()
    {

    }
    //付款步骤信息
    /** 支付币种 **/
    public String payCurrency = "";
    /** 支付余额 **/
    public PriceType payBalance = new PriceType();
    /**
     * 状态
     */
    public int currentStatus = 0;
    /**
     * 标示分期付可不可以用
     */
    public boolean available = false;

    /**
     *  判定是否是新加载的数据
     */
    public boolean isFirstLoad = false;

    public TagShowModel tagShowList;
    /**
     * 分期付信息，可以选择的填入付款周期
     */
    public ArrayList<StageInformationModel> stageInformationList = new ArrayList<>();
    /**
     * 分期付Warp信息，用于列表
     */
    public List<StageInfoWarpModel> stageInfoWarpModelList = new ArrayList<>();
    /**
     * 优惠券
     **/
    public ArrayList<FncCouponInfoModel> coupons = new ArrayList<>();
    /**
     * 所有优惠券
     */
    public ArrayList<FncCouponInfoModel> allCoupons = new ArrayList<>();
    /**
     * 推荐优惠券
     */
    public FncCouponInfoModel recommendCouponInfoModel = null;
    /**
     * 获取过一遍期数信息了
     */
    public boolean hasLoadedStageAgo = false;
    /**
     *是否需要短信验证码
     */
    public boolean shouldSMSVerify = false;
    /**
     * 付款手机号
     */
    public String payPhone = "";
    /**
     * 用于验证码，一般绑卡完成后即有
     */
    public String referenceID = "";
    /**
     *验证码
     */
    public String verifyCode = "";
    /**
     * 用户名
     */
    public String userName = "";
    /**
     * 同通用支付接口中的realsource
     */
    public String realSource = "";
    /**
     * 验证序列号
     */
    public String verifySerialNo = "";
    /**
     * cid
     */
    public String cid = "";
    /**
     * 合约手机号
     */
    public String contractMobile = "";
    /**
     * 合约身份证
     */
    public String contractIdentityCode = "";
    /**
     * 合约姓名
     */
    public String contracUserName = "";
    public String pID = "";
    /**
     * 掩码的身份证
     */
    public String idCardWithMask = "";
    /**
     * 目前选中期数的状态
     */
    public int selectedtermstatus = 0 ;
    /**
     * 目前选中期数的tip
     */
    public String selectedtermtip = "";
    /**
     * 优惠券抵扣提示
     */
    public String deductionPrompt = "";
    /**
     * 分期付type的免息
     */
    public String selectedCouponTip = "";
    /**
     * 分期付当前付息方式的格式化文案，用于支付页的展示
     */
    public String instalmentAmountDesc = "";
    /**
     * 资金监管描述信息
     */
    public String fundDescInfo = "";
    /**
     * 分期付卡的logo
     */
    public String logo = "";
    /**
     * 分期付type logo
     */
    public String loadingLogo = "";
    /**
     * 分期付资金监管toast
     */
    public String fundChangeToast = "";
    public String fullName = "";
    public String shortName = "";
    /**
     * 分期付资金监管title
     */
    public String fundTitle = "";
    /**
     * 支付loading的toast
     */
    public String payLoadingToast = "";
    /**
     * 支付loading的小toast
     */
    public String payLoadingSmallToast = "";
    /**
     * 支付过程中，如果不在允许的分期工具还付过程中，页面内容展示样式（buPay放款更急样式）
     */
    public String loanPaymentStyle = "";

    /**
     * Returns the first entry whose status has bit 1 set, or null when isListEmpty reports the
     * list empty or no entry has that bit. With statuses 2, 3 and 1, the second entry is returned
     * because 3 & 1 = 1, so when several entries are marked only the earliest counts.
     */
    public StageInformationModel getCurrentSelectInfo() {
        if(CommonUtil.isListEmpty(stageInformationList))
        {
            return null;
        }
        for(StageInformationModel model:stageInformationList)
        {
            if((1&model.status)==1)
            {
                return model;
            }
        }
        return null;
    }
    /**
     * 分期付兼容以前的阶段性持有券的方式
     * @param coupon
     */
    public void assignCoupons(FncCouponInfoModel coupon) {
        // Recreates the list if it is null, then clears it, so afterwards the list holds only the
        // given coupon, or nothing when coupon is null.
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        coupons.clear();
        if (coupon != null)
            coupons.add(coupon);
    }
    /**
     * 获得当前期数持有的优惠券
     * @return
     */
    public FncCouponInfoModel fetchSelectedCoupon()
    {
        // Only the first coupon is considered. If it is no longer available, the whole list is
        // cleared as a side effect, so later calls return null until assignCoupons runs again;
        // allCoupons and recommendCouponInfoModel are not touched.
        if(CommonUtil.isListEmpty(coupons))
        {
            return null;
        }
        if(coupons.get(0).isAvailable()) {
            return coupons.get(0);
        }
        else{
            coupons.clear();
            return null;
        }
    }

    /**
     * 根据stageInformationList创建列表信息
     */
    public void createWrapList()
    {
        // Clearing first keeps repeated calls from duplicating wrappers. The new list has one
        // wrapper per entry in the same order, each starting with mIsSelected false, so a
        // selection marked on earlier wrappers is lost. A null stageInformationList leaves the
        // list empty.
        stageInfoWarpModelList.clear();
        if(stageInformationList!=null)
        {
            for(StageInformationModel model :stageInformationList)
            {
                stageInfoWarpModelList.add(new StageInfoWarpModel(model));
            }
        }
    }
}
