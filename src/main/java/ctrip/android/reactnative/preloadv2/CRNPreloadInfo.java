package ctrip.android.reactnative.preloadv2;

import android.os.Bundle;

/** How a preload is started: its page id, initial arguments, restore flag and pre-render switch. */
public class CRNPreloadInfo {
    public String mCRNPageInfoId;
    public Bundle mInitialBundle;
    public boolean isFromRestoredAct;
    public boolean mEnablePreRender;
}
