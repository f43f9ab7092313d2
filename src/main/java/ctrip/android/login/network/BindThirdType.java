package ctrip.android.login.network;

/**
 * A third-party account that can be bound to the user; getName is the type the bind services take.
 */
public enum BindThirdType {
    BindWechat("Wechat"),
    BindSina("Sina"),
    BindQQ("QQ"),
    BindBaidu("Baidu"),
    BindQunar("Qunar"),
    BindWo("Wo"),
    BindAlipay("Alipay"),
    BindAlipayRealName("AlipayRealName"),
    BindMeizu("Meizu");

    private final String name;

    BindThirdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
