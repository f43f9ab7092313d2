package ctrip.android.pay.business.travelticket;

import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.business.enumclass.IEnum;

/**
 * Kind of a gift card / travel ticket: X and Y are the two travel-ticket kinds (server types 1
 * and 2), W the wallet balance (server type 5).
 */
public enum TravelTicketTypeEnum implements IEnum {
    NULL(0), X(1), Y(2), W(5);

    private int value;

    TravelTicketTypeEnum(int value) {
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

    /** The kind with this server type, NULL when none has it. */
    public static TravelTicketTypeEnum getInstance(int value) {
        for (TravelTicketTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NULL;
    }

    /** The basic pay type the submit reports: the wallet for W, travel tickets otherwise. */
    public BasicPayTypeEnum changeToBasicEnum() {
        if (this == W) {
            return BasicPayTypeEnum.Wallet;
        }
        return this == NULL ? BasicPayTypeEnum.NULL : BasicPayTypeEnum.Traval;
    }
}
