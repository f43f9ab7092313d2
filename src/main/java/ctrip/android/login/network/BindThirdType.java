package ctrip.android.login.network;

/**
 * A third-party account that can be bound to the user; getName is the type the bind services take.
 */
public enum BindThirdType {
    BindWechat("WechatApp"),
    BindSina("Sina"),
    BindQQ("QQ"),
    BindBaidu("Baidu"),
    BindAlipayRealName("AlipayRealName");

    private final String name;

    BindThirdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
