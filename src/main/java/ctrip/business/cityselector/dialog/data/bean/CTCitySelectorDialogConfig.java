/*
 * Collects what the city selection dialog needs (host Activity, business and page identifiers,
 * title, section data and a callback) through a fluent Builder, then creates the dialog from the
 * finished config. Callers set values on the Builder, call build(), then call buildDialog() or
 * buildDialogAndShow(). The dialog receives this config object and reads it through the getters.
 * The callback reports either the picked city or a cancel.
 */
package ctrip.business.cityselector.dialog.data.bean;

import android.app.Activity;

import ctrip.business.cityselector.dialog.CTCitySelectorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择弹窗配置
 *
 */
public class CTCitySelectorDialogConfig {

    /**
     * Activity
     */
    private Activity activity;

    /**
     * 业务线
     */
    private String bizType;

    /**
     * 业务页面
     */
    private String pageId;

    /**
     * 标题
     */
    private String title;

    /**
     * 数据
     */
    private List<CTCitySelectorDialogSectionModel> sectionList;

    /**
     * 回调
     */
    private CTCitySelectorCallback callback;

    /**
     * 创建一个默认的Builder
     *
     * @param activity 弹窗所在的Activity
     * @return Builder
     */
    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Copies each Builder field by reference, so the section list given to the Builder is the same
     * list this config returns.
     */
    public CTCitySelectorDialogConfig(Builder builder) {
        this.activity = builder.activity;
        this.bizType = builder.bizType;
        this.pageId = builder.pageId;
        this.title = builder.title;
        this.sectionList = builder.sectionList;
        this.callback = builder.callback;
    }

    public static class Builder {

        private Activity activity;

        private String bizType;

        private String pageId;

        private String title;

        private List<CTCitySelectorDialogSectionModel> sectionList;

        private CTCitySelectorCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Replaces a missing section list with an empty one, so a config made through build()
         * never returns null from getSectionList(); calling the constructor directly skips this
         * step.
         */
        public CTCitySelectorDialogConfig build() {
            if (sectionList == null) {
                sectionList = new ArrayList<>();
            }
            return new CTCitySelectorDialogConfig(this);
        }

        public Builder bizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder callback(CTCitySelectorCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder pageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder sectionList(List<CTCitySelectorDialogSectionModel> sectionList) {
            this.sectionList = sectionList;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Each call creates a new dialog from this config and shows it at once, while buildDialog()
     * below returns the dialog unshown so the caller decides when to show it.
     */
    public CTCitySelectorDialog buildDialogAndShow() {
        CTCitySelectorDialog dialog = new CTCitySelectorDialog(this);
        dialog.show();
        return dialog;
    }

    public CTCitySelectorDialog buildDialog() {
        return new CTCitySelectorDialog(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBizType() {
        return bizType;
    }

    public CTCitySelectorCallback getCallback() {
        return callback;
    }

    public String getPageId() {
        return pageId;
    }

    public List<CTCitySelectorDialogSectionModel> getSectionList() {
        return sectionList;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Receives the dialog's outcome: onSelected with the chosen city model, or onCancel when the
     * selection is cancelled.
     */
    public interface CTCitySelectorCallback {
        /**
         * 城市选择回调接口
         *
         * @param city 城市实体
         */
        void onSelected(CTCitySelectorDialogCityModel city);

        /**
         * 取消城市选择回调
         */
        void onCancel();
    }
}
