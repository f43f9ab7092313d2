/*
 * Recursive detail entry with a tag, name, value and remark, where subDetailInfoList can nest more
 * entries.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

import java.util.ArrayList;

public class PayOrderAdditionalDetailInfoModel extends ViewModel {
    public String tag;
    public String name;
    public ArrayList<PayOrderAdditionalDetailInfoModel> subDetailInfoList;
    public String value;
    public String remark;
}
