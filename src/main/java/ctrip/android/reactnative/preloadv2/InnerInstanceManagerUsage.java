/*
 * Starts a CRN application through the CRNInstanceManagerV2 singleton under a fresh random UUID as
 * instance ID. The preload info it passes has pre-render enabled, no initial bundle and
 * isFromRestoredAct false. It returns whatever instance key that call gives back.
 */
package ctrip.android.reactnative.preloadv2;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.reactnative.CRNURL;

import java.util.UUID;

public class InnerInstanceManagerUsage {

    public String startCRNApplication(CRNURL crnURL, JSONObject initialProperty, ICRNInstanceReadyNotify instanceReadyNotify, String mCRNPageInfo) {

        String instanceID = UUID.randomUUID().toString();
        CRNPreloadInfo preloadInfo = new CRNPreloadInfo();
        preloadInfo.mCRNPageInfoId = mCRNPageInfo;
        preloadInfo.isFromRestoredAct = false;
        preloadInfo.mInitialBundle = null;
        preloadInfo.mEnablePreRender = true;
        String instanceKey = CRNInstanceManagerV2.getInstance().startCRNApplication(instanceID, crnURL, initialProperty, instanceReadyNotify, preloadInfo, true);
        return instanceKey;
    }
}
