package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** One styled piece of an installment title (JSON): the text and its colour / bold style. */
public class TakeSpendNameStyleModel implements Serializable {
    public String text;
    public Style style = new Style();

    public static class Style implements Serializable {
        public String color;
        public boolean isBold;
    }
}
