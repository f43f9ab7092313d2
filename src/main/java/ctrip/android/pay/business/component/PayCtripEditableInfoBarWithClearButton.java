package ctrip.android.pay.business.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An editable info bar whose input always offers the clear button (the risk-control SMS code row).
 */
public class PayCtripEditableInfoBarWithClearButton extends PayEditableInfoBar {

    public PayCtripEditableInfoBarWithClearButton(Context context) {
        this(context, null);
    }

    public PayCtripEditableInfoBarWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showClearButton(true);
    }
}
