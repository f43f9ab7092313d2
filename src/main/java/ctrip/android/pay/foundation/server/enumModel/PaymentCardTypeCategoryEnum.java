package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

/**
 * Card categories: CCY credit card, CCD debit (savings) card, DC deposit card.
 */
public enum PaymentCardTypeCategoryEnum implements IEnum {
    NULL(0), CCY(1), CCD(2), DC(3);

    private int value;

    PaymentCardTypeCategoryEnum(int value) {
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
