package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

/**
 * Pay types of the risk checks; the codes are the bits PaymentType gives them.
 */
public enum BasicPayTypeEnum implements IEnum {
    NULL(0), Traval(0x1), Credit(0x2), Third(0x4), Cash(0x10), Wallet(0x40), Guarantee(0x80), OtherFncExPayway(0x200), DigiCcyPayway(0x100000);

    private int value;

    BasicPayTypeEnum(int value) {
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
