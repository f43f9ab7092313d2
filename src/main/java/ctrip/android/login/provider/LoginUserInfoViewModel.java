/*
 * Holds a logged-in user's profile and account figures as public mutable fields that callers read
 * and set directly, with no checks. The defaults keep most fields non-null: strings start empty or
 * "0", the icon list starts empty, and the five PriceType amounts start at -1. That leaves
 * nickName as the only String that starts null.
 */
package ctrip.android.login.provider;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.business.ViewModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class LoginUserInfoViewModel extends ViewModel {
    public String address = "";
    public PriceType cachAmount;
    public PriceType consumeLoan;
    public PriceType couponAmount;
    public int creditScire;
    public String creditScireURL;
    public String dUID = "";
    public boolean isCommendable;
    public boolean isNaquhuaOverdue;
    public boolean isToOpen;
    public String nickName;
    public String postCode = "";
    public String prefix = "";
    public String signUpdate = "";
    public String strMerchantBalance = "0";
    public String strTravelmoneyAmount;
    public PriceType travelmoneyAmount;
    public String userName = "";
    public ArrayList<BasicItemSettingModel> userIconList;
    public String userID = "";
    public String mobilephone = "";
    public String bindedMobilePhone = "";
    public String telephone = "";
    public int gender = 0;
    public String birthday = "";
    public String email = "";
    public int experience = 0;
    public int vipGrade = 0;
    public String vipGradeRemark = "";
    public String authentication = "";
    public String strCachAmount = "0";
    public PriceType merchantBalance = new PriceType(-1L);
    public boolean isInWhiteList = false;
    public String strConsumeLoan = "";
    public String naquhuaOverdueAmt = "0";
    public String naquhuaDesc = "消费分期";
    public String url = "";

    /**
     * Some defaults are set here rather than at their declarations. Field initializers run first
     * and this body runs after them on every construction, so the split does not change the
     * resulting values.
     */
    public LoginUserInfoViewModel() {
        this.couponAmount = new PriceType(-1L);
        this.cachAmount = new PriceType(-1L);
        this.strTravelmoneyAmount = "0";
        this.travelmoneyAmount = new PriceType(-1L);
        this.consumeLoan = new PriceType(-1L);
        this.isToOpen = false;
        this.isNaquhuaOverdue = false;
        this.isCommendable = false;
        this.userIconList = new ArrayList<>();
        this.creditScireURL = "";
    }

    /**
     * Copies through the superclass clone. If that throws CloneNotSupportedException, the
     * exception is logged and null is returned, so callers must check the result for null.
     */
    @Override
    public LoginUserInfoViewModel clone() {
        try {
            return (LoginUserInfoViewModel) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.d("Exception", e);
            return null;
        }
    }
}
