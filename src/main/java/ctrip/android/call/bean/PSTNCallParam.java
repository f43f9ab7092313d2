/*
 * Holds the inputs for a phone call shown with a title and subtitle: phone number, channel number,
 * call type and the inherited pageId, exposed both as public fields and through getters.
 */
package ctrip.android.call.bean;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class PSTNCallParam extends CallParam {
    public String itemTitle;
    public String subTitle;
    public String phoneNumber;
    public String channelNumber;
    public String callType;

    /**
     * Copies arguments straight into fields without validation; the argument order differs from
     * the field order, with callType first and pageId last.
     */
    public PSTNCallParam(String callType, String itemTitle, String subTitle, String phoneNumber, String channelNumber, String pageId) {
        this.callType = callType;
        this.itemTitle = itemTitle;
        this.subTitle = subTitle;
        this.phoneNumber = phoneNumber;
        this.channelNumber = channelNumber;
        this.pageId = pageId;
    }

    public PSTNCallParam() {

    }

    @Override
    public String getPageId() {
        return pageId;
    }
    public String  getChannelNumber() {
        return channelNumber;
    }
    public String  getItemTitle() {
        return itemTitle;
    }
    public String  getPhoneNumber() {
        return phoneNumber;
    }
    public String  getSubTitle() {
        return subTitle;
    }
}
