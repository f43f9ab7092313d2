package ctrip.android.login.enums;

import ctrip.business.enumclass.IEnum;

/**
 * Where a login was started, sent to the server as its value.
 */
public enum LoginEntranceEnum implements IEnum {
    NULL(-1),
    Login(0),
    Register(1),
    Other(2);

    private int value;

    LoginEntranceEnum(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
