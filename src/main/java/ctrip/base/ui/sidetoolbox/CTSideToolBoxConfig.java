/*
 * Collects the side tool box settings (style type, business type, customer service, share and
 * feedback models, and owner activity) through chained Builder setters, then build() wraps the
 * builder in a config whose getters read straight from the builder's fields. The config holds the
 * builder by reference rather than copying its values, so any setter called on the same builder
 * after build() also changes what that config returns. Any setting that was never set comes back
 * as null.
 */
package ctrip.base.ui.sidetoolbox;

import android.app.Activity;

import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxCustomerServiceModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxFeedbackModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxShareModel;

/**
 * CTSideToolBox configuration
 */

public class CTSideToolBoxConfig {
    /**
     * Shared by reference with the Builder; every getter below reads this object's current field
     * values.
     */
    private final Builder mBuilder;

    /**
     * Private, so build() is the only way to obtain an instance.
     */
    private CTSideToolBoxConfig(Builder builder) {
        this.mBuilder = builder;
    }

    public CTSideToolBoxStyleType getStyleType() {
        return mBuilder.mStyleType;
    }


    public String getBizType() {
        return mBuilder.mBizType;
    }

    public CTSideToolBoxCustomerServiceModel getCustomerServiceModel() {
        return mBuilder.mCustomerServiceModel;
    }

    public CTSideToolBoxShareModel getShareModel() {
        return mBuilder.mShareModel;
    }

    public CTSideToolBoxFeedbackModel getFeedbackModel() {
        return mBuilder.mFeedbackModel;
    }

    public Activity getOwnerActivity() {
        return mBuilder.mOwnerActivity;
    }

    /**
     * Mutable and unvalidated: setters accept null and build() checks nothing, so callers must
     * supply whatever the tool box needs.
     */
    public static class Builder {
        /**
         * Style type
         */
        private CTSideToolBoxStyleType mStyleType;
        /**
         * Business type
         */
        private String mBizType;
        /**
         * Customer service configuration
         */
        private CTSideToolBoxCustomerServiceModel mCustomerServiceModel;
        /**
         * Share item
         */
        private CTSideToolBoxShareModel mShareModel;
        /**
         * Feedback item
         */
        private CTSideToolBoxFeedbackModel mFeedbackModel;
        /**
         * Owner activity
         */
        private Activity mOwnerActivity;


        /**
         * Set the style type
         */
        public Builder setStyleType(CTSideToolBoxStyleType styleType) {
            this.mStyleType = styleType;
            // Returning this lets the setters be chained before build().
            return this;

        }

        /**
         * Set the business type
         */
        public Builder setBizType(String bizType) {
            this.mBizType = bizType;
            return this;

        }

        /**
         * Set the customer service configuration
         *
         * @param customerServiceModel Configuration model
         * @return this
         */
        public Builder setCustomerServiceConfig(CTSideToolBoxCustomerServiceModel customerServiceModel) {
            this.mCustomerServiceModel = customerServiceModel;
            return this;
        }

        /**
         * Set the share configuration
         *
         * @param shareModel Share model
         * @return this
         */
        public Builder setShareConfig(CTSideToolBoxShareModel shareModel) {
            this.mShareModel = shareModel;
            return this;
        }

        /**
         * Set the feedback configuration
         */
        public Builder setFeedbackConfig(CTSideToolBoxFeedbackModel feedbackModel) {
            this.mFeedbackModel = feedbackModel;
            return this;
        }

        /**
         * Set the owner activity
         *
         * @return this
         */
        public Builder setOwnerActivity(Activity ownerActivity) {
            this.mOwnerActivity = ownerActivity;

            return this;
        }

        public CTSideToolBoxConfig build() {
            // Passes the builder itself, so two configs built from one builder share its state and
            // both reflect later setter calls.
            return new CTSideToolBoxConfig(this);
        }
    }


}
