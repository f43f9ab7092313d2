/*
 * Carries fourteen values for a card input step: twelve Boolean need flags that start false, and
 * two Integer bitmaps that start at 0. Nothing here links the flags to each other or to the
 * bitmaps, so each one is read and set on its own. toString lists all fourteen in declaration
 * order.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.ViewModel;

/**
 * PayCardInputCtrlViewModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayCardInputCtrlViewModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, meaning no bit is set; the same holds for cardPolicySubBitMap.
     */
    public Integer billAddressBitmap = 0;
    public Integer cardPolicySubBitMap = 0;
    /**
     * needBankCardNO and needCardNo are separate fields; setting one leaves the other unchanged.
     */
    public Boolean needBankCardNO = false;
    public Boolean needBillAddress = false;
    public Boolean needCVV = false;
    public Boolean needCardBank = false;
    public Boolean needCardBankCountry = false;
    public Boolean needCardNo = false;
    public Boolean needCardType = false;
    public Boolean needExpireDate = false;
    public Boolean needName = false;
    public Boolean needPassword = false;
    public Boolean needPhoneNo = false;
    public Boolean needVerfyCode = false;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("billAddressBitmap", billAddressBitmap)
                .add("cardPolicySubBitMap", cardPolicySubBitMap)
                .add("needBankCardNO", needBankCardNO)
                .add("needBillAddress", needBillAddress)
                .add("needCVV", needCVV)
                .add("needCardBank", needCardBank)
                .add("needCardBankCountry", needCardBankCountry)
                .add("needCardNo", needCardNo)
                .add("needCardType", needCardType)
                .add("needExpireDate", needExpireDate)
                .add("needName", needName)
                .add("needPassword", needPassword)
                .add("needPhoneNo", needPhoneNo)
                .add("needVerfyCode", needVerfyCode)
                .toString();
    }
}
