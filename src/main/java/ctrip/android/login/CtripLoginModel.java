/*
 * Carries the options for opening a login page. LoginModelBuilder gathers them through chained
 * setters and creat() wraps the builder in a CtripLoginModel. The model copies nothing: each
 * getter reads the builder field at call time, so a builder changed after creat() changes what the
 * model reports. The builder is Serializable and holds the target URI as text, and getUri turns
 * that text back into a Uri.
 */
package ctrip.android.login;

import android.net.Uri;

import ctrip.android.login.enums.LoginAccountSystemEnum;

import java.io.Serializable;

/**
 * 
 * @class_name: CtripLoginModel.java
 * @description: 登录参数
 * 
 */
public class CtripLoginModel {

    /**
     * The only state of the model. It is public, so callers can reach or replace the builder
     * directly, and the getters follow whatever it points to.
     */
    public LoginModelBuilder builder;// 构造器

    /**
     * The field is assigned before the null check, but a null builder still throws a
     * RuntimeException, so no CtripLoginModel is ever created without one.
     */
    public CtripLoginModel(LoginModelBuilder builder) {
        this.builder = builder;
        if (builder == null) {
            throw new RuntimeException("LoginModelBuilder can't be null");
        }
    }

    public int getLoginType() {

        return builder.loginType;
    }

    public LoginAccountSystemEnum getAccountSystem() {

        return builder.accountSystem;
    }

    public String getUsername() {

        return builder.username;
    }

    public String getTag() {

        return builder.tag;
    }

    public boolean isShowMemberOrNot() {

        return builder.showMemberOrNot;
    }

    public boolean isBFromFlightList() {

        return builder.bFromFlightList;
    }

    public boolean isBWithExtraTask() {

        return builder.bWithExtraTask;
    }

    public boolean isBForceLogin() {

        return builder.bForceLogin;
    }

    public boolean isBLookOrderByMobile() {

        return builder.isLookOrderByMobile;
    }

    /**
     * Parses the stored text again on each call, so it returns a new Uri object every time, and
     * null when setUri was never called.
     */
    public Uri getUri() {

        return builder.uri == null ? null : Uri.parse(builder.uri);
    }

    /**
     * 
     * 参数构造器
     * 
     */
    public static class LoginModelBuilder implements Serializable {
        private static final long serialVersionUID = -8838071011406616655L;
        /**
         * Kept as a String so the Serializable builder holds no Uri object, since android.net.Uri
         * is Parcelable and not Serializable.
         */
        public String uri;// 跳转uri
        public int loginType;// 登录页面显示类型
        public String tag;// 页面标示  必须
        /**
         * Starts as an empty string rather than null, so getUsername returns "" unless setUsername
         * stores something else, including an explicit null.
         */
        public String username = "";// 用户名
        public boolean showMemberOrNot = false;// 是否显示会员
        public LoginAccountSystemEnum accountSystem;// 账号系统,必须
        public boolean bFromFlightList = false;// 是否来自flightList
        public boolean bWithExtraTask = false;// 是否需要执行额外的操作
        public boolean bForceLogin = false;// 是否强制登陆
        public boolean isLookOrderByMobile = false; // 是否来自手机号查询

        /**
         * The short constructors chain into the three-argument one. For example, new
         * LoginModelBuilder(1) gives loginType 1, tag "LOGIN" and AccountSystemMain.
         */
        public LoginModelBuilder(int loginType) {
            this(loginType, "LOGIN");
        }

        public LoginModelBuilder(int loginType, String tag) {
            this(loginType, tag, LoginAccountSystemEnum.AccountSystemMain);
        }

        public LoginModelBuilder(int loginType, String tag, LoginAccountSystemEnum accountSystem) {
            this.loginType = loginType;
            this.tag = tag;
            this.accountSystem = accountSystem;
        }

        /**
         * 设置页面间跳转uri
         * 
         * @param uri
         * @return
         */
        public LoginModelBuilder setUri(Uri uri) {
            // Stores uri.toString(), so a null argument throws NullPointerException, and getUri
            // later returns a Uri parsed from that text.
            this.uri = uri.toString();
            return this;
        }

        /**
         * 设置用户名
         * 
         * @param username
         * @return
         */
        public LoginModelBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        /**
         * 设置是否显示会员
         * 
         * @param showMemberOrNot
         * @return
         */
        public LoginModelBuilder setShowMemberOrNot(boolean showMemberOrNot) {
            this.showMemberOrNot = showMemberOrNot;
            return this;
        }

        /**
         * 设置是否来自flightList
         * 
         * @param bFromFlightList
         * @return
         */
        public LoginModelBuilder setBFromFlightList(boolean bFromFlightList) {
            this.bFromFlightList = bFromFlightList;
            return this;
        }

        /**
         * 设置是否需要执行额外的操作
         * 
         * @param bWithExtraTask
         * @return
         */
        public LoginModelBuilder setBWithExtraTask(boolean bWithExtraTask) {
            this.bWithExtraTask = bWithExtraTask;
            return this;
        }

        /**
         * 设置是否强制登陆
         * 
         * @param bForceLogin
         * @return
         */
        public LoginModelBuilder setBForceLogin(boolean bForceLogin) {
            this.bForceLogin = bForceLogin;
            return this;
        }

        /**
         * 设置是否来自手机号查询
         * 
         * @param isLookOrderByMobile
         * @return
         */
        public LoginModelBuilder setBLookOrderByMobile(boolean isLookOrderByMobile) {
            this.isLookOrderByMobile = isLookOrderByMobile;
            return this;
        }

        /**
         * Each call returns a new model that shares this same builder, so two models made from one
         * builder always report the same values.
         */
        public CtripLoginModel creat() {
            return new CtripLoginModel(this);
        }
    }
}
