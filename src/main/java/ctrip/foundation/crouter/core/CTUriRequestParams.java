package ctrip.foundation.crouter.core;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/** How the page opened for a routed URL looks: title, page name, loading, navigation bar, extras. */
public class CTUriRequestParams {
    private String title;
    private String pageName;
    private boolean hideNav;
    private boolean showLoading;
    private String loadingTips;
    private boolean withAnimation = true;
    private String instanceKey;
    private Map<String, String> extParams;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The text a web view shows while the page loads: the title. */
    public String getWebviewShowText() {
        return title;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isHideNav() {
        return hideNav;
    }

    public void setHideNav(boolean hideNav) {
        this.hideNav = hideNav;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public String getLoadingTips() {
        return loadingTips;
    }

    public void setLoadingTips(String loadingTips) {
        this.loadingTips = loadingTips;
    }

    public boolean isWithAnimation() {
        return withAnimation;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    public void setInstanceKey(String instanceKey) {
        this.instanceKey = instanceKey;
    }

    public void setExtParams(Map<String, String> extParams) {
        this.extParams = extParams;
    }

    /** The extras as the JSON text the page is started with; null when there are none. */
    public String getInitParams() {
        return extParams == null || extParams.isEmpty() ? null : JSON.toJSONString(extParams);
    }
}
