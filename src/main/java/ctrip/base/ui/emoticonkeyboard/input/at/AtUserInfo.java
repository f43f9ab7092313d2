package ctrip.base.ui.emoticonkeyboard.input.at;

/**
 * A user mentioned in the input, written there as "@nickName".
 */
public class AtUserInfo {
    public String userId;
    public String nickName;

    public AtUserInfo() {
    }

    public AtUserInfo(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }
}
