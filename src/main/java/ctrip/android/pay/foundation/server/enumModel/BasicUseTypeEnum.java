package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

/**
 * Whether an order is paid now or only guaranteed.
 */
public enum BasicUseTypeEnum implements IEnum {
    NULL(0), Pay(1), Guarantee(2);

    private int value;

    BasicUseTypeEnum(int value) {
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
