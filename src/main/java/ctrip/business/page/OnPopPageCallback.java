package ctrip.business.page;

import org.json.JSONObject;

/** A native page's answer when a page it opened pops back to it with parameters (CtripPageManager). */
public interface OnPopPageCallback {
    void popPageWithParamters(JSONObject jsonObject);
}
