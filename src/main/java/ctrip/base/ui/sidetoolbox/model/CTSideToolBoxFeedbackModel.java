/*
 * Pairs a CommonFeedbackModel with a tag string. The JSONField annotations on both getters and
 * setters make fastjson read and write these as the JSON keys "feedback" and "tag", not under
 * names taken from the fields or accessors.
 */
package ctrip.base.ui.sidetoolbox.model;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTSideToolBoxFeedbackModel {

    private CommonFeedbackModel mFeedbackModel;
    private String mFeedbackTag;

    @JSONField(name = "feedback")
    public CommonFeedbackModel getFeedbackModel() {
        return mFeedbackModel;
    }

    @JSONField(name = "tag")
    public String getFeedbackTag() {
        return mFeedbackTag;
    }

    @JSONField(name = "feedback")
    public void setFeedbackModel(CommonFeedbackModel feedbackModel) {
        mFeedbackModel = feedbackModel;
    }

    @JSONField(name = "tag")
    public void setFeedbackTag(String feedbackTag) {
        mFeedbackTag = feedbackTag;
    }
}
