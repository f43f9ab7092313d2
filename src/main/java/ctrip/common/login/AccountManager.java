/*
 * Holds one shared user-info provider whose only changeable state is the user ID. get() creates
 * that instance on first use, and setUserId supplies what getUserID returns.
 */
package ctrip.common.login;

import ctrip.android.basebusiness.login.CTUserInfoProvider;

public class AccountManager implements CTUserInfoProvider.ICTUserInfoProvider {
    private static AccountManager instance;

    /**
     * Starts as an empty string, so getUserID returns "" rather than null until setUserId runs.
     */
    private String userId = "";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    @Override
    public String getDUID() {
        return null;
    }

    @Override
    public String getUdl() {
        return "";
    }

    @Override
    public String getUserAuth() {
        return null;
    }

    @Override
    public String getUserID() {
        return userId;
    }


    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public boolean isMemberLogin() {
        return false;
    }

    @Override
    public boolean isNonMemberLogin() {
        return false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
