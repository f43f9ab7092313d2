/*
 * Collects the image editor's settings through a fluent Builder and exposes them read-only to the
 * editor package. The built config keeps its Builder and reads every value through it, so setter
 * calls made on the same Builder after build() still show through the getters. build() fills in a
 * derived edit path and gathers each enabled tool config into one set. isLegalConfig() then checks
 * that set and the original image file before the editor may open.
 */
package ctrip.business.pic.edit;

import ctrip.business.pic.edit.config.CTImageEditBaseConfig;
import ctrip.business.pic.edit.config.CTImageEditCutConfig;
import ctrip.business.pic.edit.config.CTImageEditDoodleConfig;
import ctrip.business.pic.edit.config.CTImageEditMosaicConfig;
import ctrip.business.pic.edit.config.CTImageEditTextConfig;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * config bean
 */
public class CTImageEditConfig {

    /**
     * All getters read straight from this builder rather than from copied fields.
     */
    private final Builder mBuilder;

    private CTImageEditConfig(Builder builder) {
        mBuilder = builder;
    }

    String getOrgImagePath() {
        return mBuilder.mOrgImagePath;
    }

    String getEditImagePath() {
        return mBuilder.mEditImagePath;
    }

    String getBiztype() {
        return mBuilder.mBiztype;
    }

    String getSource() {
        return mBuilder.mSource;
    }

    String getExt() {
        return mBuilder.mExt;
    }

    /**
     * Used as the request code when the editor activity is started for a result.
     */
    int getResultCode() {
        return mBuilder.mResultCode;
    }

    boolean rawImageFromCamera() {
        return mBuilder.mRawImgFromCamera;
    }

    CTImageEditTextConfig getTextConfig() {
        return mBuilder.mImageEditTextConfig;
    }

    CTImageEditMosaicConfig getMosaicConfig() {
        return mBuilder.mImageEditMosaicConfig;
    }

    CTImageEditDoodleConfig getDoodleConfig() {
        return mBuilder.mImageEditDoodleConfig;
    }

    CTImageEditCutConfig getClipConfig() {
        return mBuilder.mImageEditClipConfig;
    }

    Set<CTImageEditBaseConfig> getConfigSet() {
        return mBuilder.mImageEditBaseConfigSet;
    }

    /**
     * 检查config是否合法
     *
     * @return true: config合法 false: config不合法
     */
    public boolean isLegalConfig() {
        int mImgConfigCount = mBuilder.mImageEditBaseConfigSet.size();
        // Nothing was enabled before build(), so the set is empty.
        if (mImgConfigCount == 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("reason", "config empty");
            UBTLogUtil.logDevTrace("img_edit_open_fail", params);
            return false;
        } else if (mImgConfigCount == 1 && getClipConfig() == null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("reason", "one config not clip");
            UBTLogUtil.logDevTrace("img_edit_open_fail", params);
            return false;
        } else if (getOrgImagePath() == null || !new File(getOrgImagePath()).exists()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("reason", "org file is not exists");
            UBTLogUtil.logDevTrace("img_edit_open_fail", params);
            return false;
        }
        return true;
    }

    /**
     * config builder
     */
    public static class Builder {

        private String mOrgImagePath;

        private String mEditImagePath;

        private String mBiztype;

        private String mSource;

        private String mExt;

        /**
         * Stays -1 unless setResultCode is called; with a negative request code Android starts the
         * activity without returning a result to onActivityResult.
         */
        private int mResultCode = -1;

        private boolean mRawImgFromCamera = false;

        /**
         * Filled only in build(), with the tool configs enabled at that point.
         */
        private Set<CTImageEditBaseConfig> mImageEditBaseConfigSet = new HashSet<>();

        private CTImageEditMosaicConfig mImageEditMosaicConfig;

        private CTImageEditDoodleConfig mImageEditDoodleConfig;

        private CTImageEditCutConfig mImageEditClipConfig;

        private CTImageEditTextConfig mImageEditTextConfig;

        public Builder setImages(List<CTImageEditImageModel> selects) {
            // Only the first image is used; a null or empty list leaves both paths as they were.
            if (selects != null && selects.size() > 0) {
                mOrgImagePath = selects.get(0).getOrgImagePath();
                mEditImagePath = selects.get(0).getEditImagePath();
            }
            return this;
        }

        public Builder setRawImageFromCamera(boolean rawImgFromCamera) {
            mRawImgFromCamera = rawImgFromCamera;
            return this;
        }

        /**
         * ImageEditConfig builder with a given clip config
         */
        public Builder enableClip(CTImageEditCutConfig clipConfig) {
            // Replaces any clip config set earlier, including one from enableClip(); passing null
            // turns clip off again.
            mImageEditClipConfig = clipConfig;
            return this;
        }

        /**
         * ImageEditConfig builder
         */
        public Builder enableText() {
            // Each enable call creates a new default config and replaces any earlier one of the
            // same kind.
            mImageEditTextConfig = new CTImageEditTextConfig();
            return this;
        }

        /**
         * ImageEditConfig builder
         */
        public Builder enableMosaic() {
            mImageEditMosaicConfig = new CTImageEditMosaicConfig();
            return this;
        }

        /**
         * ImageEditConfig builder
         */
        public Builder enableDoodle() {
            mImageEditDoodleConfig = new CTImageEditDoodleConfig();
            return this;
        }

        /**
         * ImageEditConfig builder
         */
        public Builder enableClip() {
            mImageEditClipConfig = new CTImageEditCutConfig();
            return this;
        }

        public Builder setBiztype(String biztype) {
            mBiztype = biztype;
            return this;
        }

        public Builder setSource(String source) {
            mSource = source;
            return this;
        }

        public Builder setExt(String ext) {
            mExt = ext;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            mResultCode = resultCode;
            return this;
        }

        public CTImageEditConfig build() {
            // An explicit edit path wins; otherwise one is derived from the original path, and
            // with no original path the edit path stays empty.
            if (StringUtil.isEmpty(mEditImagePath) && StringUtil.isNotEmpty(mOrgImagePath)) {
                mEditImagePath = CTImageEditUtils.getEditImageFileName(mOrgImagePath);
            }
            // Only non-null tool configs are added, so the set holds just the enabled tools, which
            // the size checks in isLegalConfig rely on.
            if (mImageEditClipConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditClipConfig);
            }
            if (mImageEditDoodleConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditDoodleConfig);
            }
            if (mImageEditMosaicConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditMosaicConfig);
            }
            if (mImageEditTextConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditTextConfig);
            }
            // Calling build() again on the same Builder adds to the same set and returns another
            // config backed by this Builder.
            return new CTImageEditConfig(this);
        }
    }
}
