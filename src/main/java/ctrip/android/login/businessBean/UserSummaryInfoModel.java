/*
 * A plain public profile holder with the same fields and defaults as OtherUserInformationModel: ""
 * for strings and 0 for numbers, so an unset field is never null except userIconList.
 */
package ctrip.android.login.businessBean;

import java.util.ArrayList;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.business.CtripBusinessBean;

/**
 * A user's profile as a SOTP login service answers it.
 */
public class UserSummaryInfoModel extends CtripBusinessBean {
    public String userID = "";
    public String userName = "";
    public String nickname = "";
    public String authentication = "";
    public String address = "";
    public String postCode = "";
    public String birthday = "";
    public int gender = 0;
    public String bindedMobilePhone = "";
    public String mobilephone = "";
    public String telephone = "";
    public String email = "";
    public int experience = 0;
    public String signUpdate = "";
    public int vipGrade = 0;
    public String vipGradeRemark = "";
    /**
     * Unlike the other fields it has no initializer, so it is null until assigned; readers must
     * check before iterating.
     */
    public ArrayList<BasicItemSettingModel> userIconList;
}
