/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** What a host instance knows about itself: state, packages in use, timings and error counts. */
public class CRNInstanceInfo {
  public String instanceID;
  public String instanceUnionID;
  public CRNInstanceState instanceState = CRNInstanceState.None;
  public CRNInstanceState originalInstanceStatus = CRNInstanceState.None;
  public JSExecutorType jsExecutorType = JSExecutorType.MIXED;
  public String businessURL;
  public String inUseProductName;
  public String inUseProductPkgId;
  public String inUseCommonPkgId;
  public String prePage;
  public CRNPageInfo crnPageInfo;
  public ConcurrentHashMap<String, Object> extroInfo;
  public Set<String> buCommonDependenciesList;
  public CRNLoadReportListener loadReportListener;
  public CRNErrorReportListener errorReportListener;
  public boolean isRendered;
  public boolean isUnbundle;
  public boolean fetchFromCache;
  public boolean needReportUsage;
  /** Whether the page's HTTP fetches use the V3 form, whose responses come back as maps. */
  public boolean isFetchV3;
  public int fetchFailCount;
  public int countTimeoutError;
  public int countNativeFatalError;
  public int countLogFatalError;
  public int countJSFatalError;
  public long usedTimestamp;
  public long enterViewTime;
  public long renderDoneTime;
  public long pkgDoneTime;
  public long commonInstanceLoadStatTime;
  public long commonInstanceLoadFinishTime;
  public long commonInstanceReadyTime;
  public double mInstallCommonPkgCost;
  public double mInstallBusinessPkgCost;
  public double mPrepareInstanceCost;
  public double mCreateCommonInstanceCost;
  public double mAllPreloadInstanceCost;
  public double mLoadBusinessBundleCost;
  public double mEmitRenderMessageCost;

  private boolean mV3Enable;

  /** Whether cached V3 responses are parsed straight into maps. */
  public void setV3Enable(boolean enable) {
    mV3Enable = enable;
  }

  public boolean getV3Status() {
    return mV3Enable;
  }
}
