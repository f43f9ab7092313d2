/*
 * Holds the mutable state of one preloaded React Native instance: package identifiers and install
 * or download flags, either a ReactInstanceManager or a ReactHostImpl with ReactSurfaceImpl, the
 * initial arguments and JSON parameters, error code and details, step descriptions and per-phase
 * cost timings. It has no behaviour of its own, so any thread-safety rests on the fields
 * themselves.
 */
package ctrip.android.reactnative.preloadv2;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactSurfaceImpl;

import ctrip.android.reactnative.CRNURL;
import ctrip.crn.instance.JSExecutorType;

public class CRNPreloadInstanceEntity {
    public ReactInstanceManager mInstanceManager;
    public String mCRNPageInfo; //预加载时的CRNPageInfo
    public String mMarkInstanceKey;
    public String mProductName;
    public String mActivityIdentifyCode;
    public String mErrorMessage;
    /**
     * Both step descriptions start as empty strings rather than null, so they can be appended to
     * or printed without a null check.
     */
    public String mCurrentStepDesc = "";
    public String mAllTaskStepDesc = "";
    public boolean hasErrorFinished = false;
    /**
     * Volatile makes a write from one thread visible to readers on other threads without locking;
     * the same holds for isContainerExist, but not for the other plain flags.
     */
    public volatile boolean isPackageDownloading = false;
    public boolean hasDeletePkg;
    public boolean isNotWorkingForBusiness = false;
    public boolean isPackageInstalled;
    public boolean isPackageDownload;//表示此新包，是否由业务R包初始化的下载逻辑触发并下载，或从缓存中获取
    public boolean ignoreRNRes;
    public boolean isFromRestoredAct;
    public volatile boolean isContainerExist = false;
    public boolean mNeedInitialView;//是否需要产出view
    public boolean isFromActivity = false;//是否来自页面
    public CRNURL mCRNURL;
    public Bundle mInitialArgsBundle;
    public String mBusinessPackageId;
    public String mCommonPackageId;
    public JSExecutorType mAssignJSExecutorType;
    public JSONObject mInitParamsJSON;
    public JSONObject mUpdateParamsJSON;
    public String mErrorDetail;
    public int pkgInstallOrDownloadInfo = 0;
    public InstancePreloadStatus mInstancePreloadStatus;
    public ReactSurfaceImpl mReactSurface;
    public double mCreateCommonInstanceCost;
    public double mLoadBusinessBundleCost;
    public double mEmitRenderMessageCost;
    public double mPrepareInstanceCost;
    public double mAllPreloadInstanceCost;
    public double mInstallCommonPkgCost;
    public double mInstallBusinessPkgCost;
    public long businessPkgDownloadTime = 0;
    public long businessGetInstanceTime = 0;
    public ReactRootView mReactRootView;
    public ReactHostImpl mReactHost;
    public int mErrorCode = -1;
    public int mSubCode = 0;

    /**
     * Three-state outcome held in mInstancePreloadStatus.
     */
    public enum InstancePreloadStatus {
        PROCESSING,//正在预加载
        FAILED,//产出jsi失败
        SUCCESSED//产出jsi成功
    }
}
