/*
 * Login type codes from -1 to 6 exposed through IEnum; toString prefixes the code to the name, so
 * MemberLogin prints as 0MemberLogin.
 */
package ctrip.android.login.enums;

import ctrip.business.enumclass.IEnum;

public enum LoginTypeEnum implements IEnum {
    NULL(-1),
    MemberLogin(0), //普通登录
    ThirdPart(1), //三方登录
    Union(2), //联合登录
    Card(3), //刷卡登录
    TempUser(4), //临时用户
    DynamicPwd(5), //动态口令
    Other(6); //其他

    private int value;

    private LoginTypeEnum(int type) {
        value = type;
    }

    @Override
    public String toString() {
        return value + name();
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Changes the code on the shared constant for the whole process.
     */
    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
