/*
 * Read-only settings for the city selector, assembled through the nested Builder and read through
 * getters, since the config has no setters. build() checks the required combination of inputs and
 * fills defaults before the private constructor copies each builder field. Data must come from a
 * CTCitySelectorModel or a downloader. A title is required unless a search model with a usable
 * search target is given, and a search model with no target is dropped when a title exists. The
 * transformer and show type get defaults. CTCitySelectorCallback reports selection or cancel, and
 * CTCitySelectorExtendCallback adds an optional delete-history hook.
 */
package ctrip.business.cityselector.data;

import ctrip.business.cityselector.CTCitySelectorShowType;
import ctrip.business.cityselector.custom.CTCitySelectorCityDataDownloader;
import ctrip.business.cityselector.custom.CTCitySelectorCityLocationHandler;
import ctrip.business.cityselector.custom.CTCtripCityTransformer;
import ctrip.business.cityselector.custom.CTCtripCityTransformers;
import ctrip.foundation.util.StringUtil;

/**
 * CTCitySelector 控件配置
 */
public final class CTCitySelectorConfig {
    /**
     * 业务类型
     */
    private String mBizType;
    /**
     * 页面 id
     */
    private String mPageId;
    /**
     * ctrip 城市转换
     */
    private CTCtripCityTransformer mTransformer;
    /**
     * 当前城市
     */
    private CTCitySelectorCityModel mCurrentCityModel;
    /**
     * 控件配置
     */
    private CTCitySelectorModel mCTCitySelectorModel;
    /**
     * 搜索
     */
    private CTCitySelectorSearchModel mCTCitySelectorSearchModel;
    /**
     * 点击完成回调
     */
    private CTCitySelectorCallback mCallback;
    /**
     * 页面标题
     */
    private String mTitle;
    /**
     * 展示样式
     */
    private CTCitySelectorShowType mShowType;
    /**
     * 数据下载器
     */
    private CTCitySelectorCityDataDownloader mDataDownloader;
    /**
     * 定位管理
     */
    private CTCitySelectorCityLocationHandler mLocationHandler;
    /**
     * 供 Tips 展示
     */
    private String mTips;
    private String mTipsJumpUrl;
    /**
     * 供 TopModel 展示
     */
    private CTCitySelectorTopModel mTopModel;

    /**
     * Private, so instances exist only through Builder.build and always pass its checks.
     */
    private CTCitySelectorConfig(Builder builder) {
        mBizType = builder.mBizType;
        mPageId = builder.mPageId;
        mTransformer = builder.mTransformer;
        mCurrentCityModel = builder.mCurrentCityModel;
        mCTCitySelectorSearchModel = builder.mCTCitySelectorSearchModel;
        mCTCitySelectorModel = builder.mCTCitySelectorModel;
        mCallback = builder.mCallback;
        mTitle = builder.mTitle;
        mShowType = builder.mShowType;
        mDataDownloader = builder.mDataDownloader;
        mLocationHandler = builder.mLocationHandler;
        mTips = builder.mTips;
        mTipsJumpUrl = builder.mTipsJumpUrl;
        mTopModel = builder.mTopModel;
    }

    public String getBizType() {
        return mBizType;
    }

    public CTCitySelectorModel getCTCitySelectorModel() {
        return mCTCitySelectorModel;
    }

    public CTCitySelectorSearchModel getCTCitySelectorSearchModel() {
        return mCTCitySelectorSearchModel;
    }

    public CTCtripCityTransformer getCTCityTransformer() {
        return mTransformer;
    }

    public CTCitySelectorCallback getCallback() {
        return mCallback;
    }

    public CTCitySelectorCityModel getCurrentCityModel() {
        return mCurrentCityModel;
    }

    public CTCitySelectorCityDataDownloader getDataDownloader() {
        return mDataDownloader;
    }

    public CTCitySelectorCityLocationHandler getLocationHandler() {
        return mLocationHandler;
    }

    public String getPageId() {
        return mPageId;
    }

    public CTCitySelectorShowType getShowType() {
        return mShowType;
    }

    public String getTips() {
        return mTips;
    }

    public String getTipsJumpUrl() {
        return mTipsJumpUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public CTCitySelectorTopModel getTopModel() {
        return mTopModel;
    }

    /**
     * Setters only store values and return this for chaining; nothing is checked until build().
     */
    public static class Builder {

        private String mBizType;

        private String mPageId;

        private CTCtripCityTransformer mTransformer;

        private CTCitySelectorCityModel mCurrentCityModel;

        private CTCitySelectorModel mCTCitySelectorModel;

        private CTCitySelectorSearchModel mCTCitySelectorSearchModel;

        private CTCitySelectorCallback mCallback;

        private String mTitle;

        private CTCitySelectorShowType mShowType;

        private CTCitySelectorCityDataDownloader mDataDownloader;

        private CTCitySelectorCityLocationHandler mLocationHandler;

        private String mTips;

        private String mTipsJumpUrl;

        private CTCitySelectorTopModel mTopModel;

        public Builder setBizType(String bizType) {
            mBizType = bizType;
            return this;
        }

        public Builder setCTCitySelectorCityLocationHandler(CTCitySelectorCityLocationHandler locationHandler) {
            mLocationHandler = locationHandler;
            return this;
        }

        public Builder setCTCitySelectorCurrentCity(CTCitySelectorCityModel currentCityModel) {
            mCurrentCityModel = currentCityModel;
            return this;
        }

        public Builder setCTCitySelectorDataDownloader(CTCitySelectorCityDataDownloader loader) {
            mDataDownloader = loader;
            return this;
        }

        public Builder setCTCitySelectorModel(CTCitySelectorModel ctCitySelectorModel) {
            mCTCitySelectorModel = ctCitySelectorModel;
            return this;
        }

        public Builder setCTCitySelectorSearchModel(CTCitySelectorSearchModel ctCitySelectorSearchModel) {
            mCTCitySelectorSearchModel = ctCitySelectorSearchModel;
            return this;
        }

        public Builder setCTCitySelectorShowType(CTCitySelectorShowType showType) {
            mShowType = showType;
            return this;
        }

        public Builder setCTCitySelectorTopModel(CTCitySelectorTopModel topModel) {
            this.mTopModel = topModel;
            return this;
        }

        public Builder setCTCtripCityTransformer(CTCtripCityTransformer transformer) {
            mTransformer = transformer;
            return this;
        }

        public Builder setCallback(CTCitySelectorCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setPageId(String pageId) {
            mPageId = pageId;
            return this;
        }

        public Builder setTips(String tips) {
            mTips = tips;
            return this;
        }

        public Builder setTipsJumpUrl(String tipsJumpUrl) {
            mTipsJumpUrl = tipsJumpUrl;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public CTCitySelectorConfig build() {

            // At least one data source is needed; with neither a model nor a downloader, build
            // throws a NullPointerException with this message, and setting both is allowed.
            if (mCTCitySelectorModel == null && mDataDownloader == null) {
                throw new NullPointerException("city selector data or data loader was null");
            }

            // A search model is usable if it has at least one of a fragment class, a non-empty CRN
            // search URL or a default search page model.
            if (mCTCitySelectorSearchModel != null) {
                if (mCTCitySelectorSearchModel.getSearchFragmentClz() == null
                        && StringUtil.isEmpty(mCTCitySelectorSearchModel.getCrnSearchUrl())
                        && mCTCitySelectorSearchModel.getDefaultSearchPageModel() == null) {
                    // With no usable search target, a missing title is fatal, but a present title
                    // makes build silently discard the search model, so
                    // getCTCitySelectorSearchModel can return null even after one was set.
                    if (mTitle == null) {
                        throw new NullPointerException("search fragment or crn search url was null");
                    } else {
                        mCTCitySelectorSearchModel = null;
                    }
                }
            } else {
                // Without any search model a title is required, so every built config has either a
                // usable search model or a title.
                if (mTitle == null) {
                    throw new NullPointerException("city selector title was null");
                }
            }

            // The default transformer is applied only when neither a location handler nor a
            // transformer is set; if only a location handler is given, getCTCityTransformer stays
            // null.
            if (mLocationHandler == null && mTransformer == null) {
                setCTCtripCityTransformer(CTCtripCityTransformers.htl());
            }

            if (mShowType == null) {
                setCTCitySelectorShowType(CTCitySelectorShowType.DEFAULT);
            }

            // build changes the builder's own state (defaults filled, search model possibly
            // cleared), so building twice from one builder sees those changes.
            return new CTCitySelectorConfig(this);
        }
    }

    /**
     * onSelected receives the chosen city; onCancel reports that the selector closed without a
     * choice.
     */
    public interface CTCitySelectorCallback {

        void onSelected(CTCitySelectorCityModel citySelectorCityModel);

        void onCancel();

    }

    /**
     * Gives a no-op default for the delete-history hook; subclasses must still implement
     * onSelected and onCancel.
     */
    public abstract static class CTCitySelectorExtendCallback implements CTCitySelectorCallback {

        /**
         * 删除历史回调
         * @param ctCitySelectorDeleteModel model
         */
        public void onDeleteHistoryClick(CTCitySelectorDeleteModel ctCitySelectorDeleteModel) {

        }

    }
}
