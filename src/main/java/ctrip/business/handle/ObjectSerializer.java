package ctrip.business.handle;

import com.alibaba.fastjson.JSON;

import ctrip.business.BusinessResponseEntity;
import ctrip.foundation.util.LogUtil;

/** Debug output of SOTP requests and answers (not used in production). */
public class ObjectSerializer {
    private static final String TAG = "SOTPMessage";

    public static void dump(String title, Object bean) {
        LogUtil.d(TAG, title + (bean == null ? "null" : JSON.toJSONString(bean)));
    }

    /** logs the request and the answer it got */
    public static void serialize(Object requestBean, BusinessResponseEntity response) {
        dump("request:", requestBean);
        dump("response:", response == null ? null : response.getResponseBean());
    }
}
