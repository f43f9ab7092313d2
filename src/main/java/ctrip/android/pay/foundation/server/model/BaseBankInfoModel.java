package ctrip.android.pay.foundation.server.model;

import java.util.ArrayList;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * BaseBankInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BaseBankInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public int dataVersion = 0;
    public int dataSort = 0;
    public Integer categoryBitMap = 0;
    public int operateType = 0;
    public String bankKey = "";
    public String bankID = "";
    public String bankCode = "";
    public String bankName = "";
    public String bankShortName = "";
    public String bankPinyin = "";
    public String bankPYInitial = "";
    public String bankShortPY = "";
    /** The bank's pay channels. */
    public ArrayList<SubBankInfo> subDataList = new ArrayList<>();

    /** One pay channel of the bank. */
    public static class SubBankInfo extends CtripBusinessBean {
        public String subDataID = "";
        public String creditCardBankID = "";
        public String channelCode = "";
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dataVersion", dataVersion)
                .add("bankCode", bankCode)
                .toString();
    }
}
