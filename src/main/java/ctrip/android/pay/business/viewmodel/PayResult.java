package ctrip.android.pay.business.viewmodel;

import ctrip.business.ViewModel;

/**
 * How a submitted payment ended, as its handlers note it: payStatusBitMap 1 paid, 2 paid in real
 * time (the result page then reports "real-time pay").
 */
public class PayResult extends ViewModel {
    public int payStatusBitMap = 0;
}
