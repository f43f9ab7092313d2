/*
 * Field-only holder for the user profile in a login answer, with no logic; contact data sits in
 * four separate fields: bound phone, bound email, contact phone and telephone.
 */
package ctrip.android.login.network.serverapi.model;

import java.util.ArrayList;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;

/**
 * The user's profile summary in a login answer.
 */
public class LoginUserSummaryInfo {
    public String userName;
    public String nickName;
    public String address;
    public String postCode;
    public String birthday;
    public int gender;
    public String bindedPhone;
    public String bindedEmail;
    public String contactPhone;
    public String telePhone;
    public int availPoint;
    public String signDate;
    public int vipGrade;
    public String vipGradeRemark;
    public ArrayList<BasicItemSettingModel> iconList;
}
