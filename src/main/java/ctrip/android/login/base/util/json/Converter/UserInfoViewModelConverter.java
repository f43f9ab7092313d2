/*
 * Maps a LoginUserInfoViewModel to and from a JSONObject, one field per key, through the
 * SimpleConverter hooks putData and newObject. The icon list is nested as a JSON array and handed
 * to JsonUtil, which dispatches each element to the converter registered for
 * BasicItemSettingModel. On read, most fields use the get methods, which throw JSONException when
 * a key is absent; address and postCode are optional. The keys are public, non-final instance
 * fields, so each converter instance holds its own copy.
 */
package ctrip.android.login.base.util.json.Converter;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.login.base.util.json.JsonUtil;
import ctrip.android.login.provider.LoginUserInfoViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoViewModelConverter extends
        SimpleConverter<LoginUserInfoViewModel> {
    /**
     * putData and newObject read the same key fields, so a change to one of them changes both the
     * written and the expected JSON.
     */
    public String KEY_USERID = "userID";//用户ID
    public String KEY_USERNAME = "userName";//用户名
    public String KEY_MOBILEPHONE = "mobilephone";//电话
    public String KEY_BINDMOBILEPHONE = "bindedMobilePhone";//绑定手机
    public String KEY_TELE = "telephone";//电话


    public String KEY_GENDER = " gender";//性别
    public String KEY_ADDR = "address";//地址
    public String KEY_POSTCODE = "postCode";//邮政编码
    public String KEY_BIRTHDAY = "birthday";//生日
    public String KEY_EMAIL = "email";//email
    public String KEY_EXP = "experience";//经验
    public String KEY_VIPGRADE = "vipGrade";//vip等级状态
    public String KEY_VIPGRADEREMARK = "vipGradeRemark";//vip等级状态说明
    public String KEY_SIGNUPDATE = "signUpdate";//注册时间
    public String KEY_AUTH = "authentication";//authentication
    public String KEY_USERICONLIST = "userIconList";//用户头像列表

    @Override
    public void putData(JSONObject json, LoginUserInfoViewModel data)
            throws JSONException {
        json.put(KEY_USERID, data.userID);
        json.put(KEY_USERNAME, data.userName);
        json.put(KEY_MOBILEPHONE, data.mobilephone);
        json.put(KEY_BINDMOBILEPHONE, data.bindedMobilePhone);
        json.put(KEY_TELE, data.telephone);
        json.put(KEY_GENDER,
                data.gender);
        json.put(KEY_ADDR, data.address);
        json.put(KEY_POSTCODE, data.postCode);
        json.put(KEY_BIRTHDAY, data.birthday);
        json.put(KEY_EMAIL, data.email);
        json.put(KEY_EXP, data.experience);
        json.put(KEY_VIPGRADE, data.vipGrade);
        json.put(KEY_VIPGRADEREMARK, data.vipGradeRemark);

        json.put(KEY_AUTH, data.authentication);
        // The list goes through JsonUtil's list overload and is re-parsed into a JSONArray. An
        // empty list gives "[]"; a null list throws NullPointerException at its size check.
        json.put(KEY_USERICONLIST, new JSONArray(JsonUtil.toJsonString(data.userIconList)));
    }

    @Override
    public LoginUserInfoViewModel newObject(JSONObject json) throws JSONException {
        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        // Each get call throws JSONException if its key is missing, which aborts the whole
        // conversion; JsonUtil rethrows that as a RuntimeException.
        model.userID = json.getString(KEY_USERID);
        model.userName = json.getString(KEY_USERNAME);
        model.mobilephone = json.getString(KEY_MOBILEPHONE);
        model.bindedMobilePhone = json.getString(KEY_BINDMOBILEPHONE);

        model.telephone = json.getString(KEY_TELE);
        model.gender = json.getInt(KEY_GENDER);
        // optString with a null fallback leaves these two fields null when their keys are absent,
        // instead of failing.
        model.address = json.optString(KEY_ADDR, null);
        model.postCode = json.optString(KEY_POSTCODE, null);
        model.birthday = json.getString(KEY_BIRTHDAY);
        model.email = json.getString(KEY_EMAIL);
        model.experience = json.getInt(KEY_EXP);
        model.vipGrade = json.getInt(KEY_VIPGRADE);
        model.vipGradeRemark = json.getString(KEY_VIPGRADEREMARK);
        model.authentication = json.getString(KEY_AUTH);
        // The icon-list key must be present and hold an array: optJSONArray returns null
        // otherwise, and calling toString on it throws NullPointerException. The cast holds
        // because toList builds an ArrayList.
        model.userIconList = (ArrayList<BasicItemSettingModel>) JsonUtil.toList(json.optJSONArray(KEY_USERICONLIST).toString(), BasicItemSettingModel.class);
        return model;
    }
}
