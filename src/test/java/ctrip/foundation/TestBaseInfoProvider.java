package ctrip.foundation;

/** The base info of a user who is not logged in, for tests that set up the foundation config. */
public class TestBaseInfoProvider extends BaseInfoProvider {
    @Override
    public String getUserSAuth() {
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getUserAuth() {
        return "";
    }

    @Override
    public String getClientID() {
        return "";
    }
}
