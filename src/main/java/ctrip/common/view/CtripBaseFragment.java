/*
 * Base fragment that reads a page exchange model and a business exchange model from its arguments,
 * gives each created instance a pageview id, and logs page views through CtripActionLogUtil.
 * Subclasses supply the page code and page info by overriding generatePageCode and
 * generatePageInfo, which return empty values by default. onCreate fills the view data and extra
 * bundle before super.onCreate runs. The page is logged on resume while visible and again whenever
 * it is unhidden. User records are saved on every pause, and at most once per resumed period when
 * the host activity asks, using a flag that onResume clears.
 */
package ctrip.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.pageid.UbtPage;
import ctrip.foundation.ubt.UBTPageInfo;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.common.CtripActivityResultManager;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripBaseFragment extends Fragment {
    public static final int DIALOG_REQUEST_CODE = 4097;
    public static final int LOGIN_REQUEST_CODE = 4098;
    /**
     * Static, so one description is shared by every instance; onHiddenChanged sends it under the
     * key "Description".
     */
    public static String PageDescription = "";
    public CtripPageExchangeModel mBaseExchangeModel;
    protected CtripBaseActivity mCtripBaseActivity;
    public CtripBussinessExchangeModel mCtripBussinessExchangeModel;
    protected Bundle mExtraData;
    protected CacheBean mViewData;
    /**
     * Created anew in each onCreate and sent as "PVSpecify" in every options map built by
     * getUBTOptionsMap, and in getUBTPageInfo.
     */
    protected int pageviewIdentify;
    protected String PageCode = "";
    /**
     * Set by saveUserRecordFromActivity and cleared in onResume, so an activity-driven save runs
     * once until the fragment resumes again.
     */
    private boolean bIsUserRecordSaved = false;

    private void setupPageData() {
    }

    /**
     * Hook for subclasses: onCreate copies a non-empty result into PageCode, and an empty result
     * leaves the current value (initially "").
     */
    protected String generatePageCode() {
        return "";
    }

    /**
     * Hook for subclasses: the result is passed as page info to logPage in actionLogPage and is
     * null by default.
     */
    protected Map<String, Object> generatePageInfo() {
        return null;
    }

    public static CtripBaseFragment getInstance(Bundle args) {
        CtripBaseFragment baseCtripFragmentV2 = new CtripBaseFragment();
        baseCtripFragmentV2.setArguments(args);
        return baseCtripFragmentV2;
    }

    /**
     * Arguments are unpacked before super.onCreate so that mViewData, mBaseExchangeModel and
     * mExtraData are already set when the framework's creation steps run.
     */
    public void onCreate(Bundle savedInstanceState) {
        String pageCode = generatePageCode();
        if (!TextUtils.isEmpty(pageCode)) {
            this.PageCode = pageCode;
        }
        if (getArguments() != null) {
            // The model is read twice and assigned only when the parcelable is present; the body
            // runs only with a non-null mBaseExchangeModel.
            if (!(getArguments().getParcelable("CtripBaseExchangeModel") == null || (this.mBaseExchangeModel = (CtripPageExchangeModel) getArguments().getParcelable("CtripBaseExchangeModel")) == null)) {
                LogUtil.e("CtripBaseFragment onCreate" + this.mBaseExchangeModel.key + this.mBaseExchangeModel.getViewData());
                // View data carried by the model wins; only when it is absent is a fresh instance
                // built from the class named in the key.
                if (this.mBaseExchangeModel.getViewData() != null) {
                    this.mViewData = this.mBaseExchangeModel.getViewData();
                } else {
                    String key = this.mBaseExchangeModel.key;
                    // The key must contain '#'. For example, "page#pkg.SomeBean" loads
                    // "pkg.SomeBean", and an instance is created only when that class is a
                    // CacheBean.
                    if (!StringUtil.emptyOrNull(key) && key.indexOf("#") >= 0) {
                        try {
                            // The view data class name follows the '#' in the key
                            Class cl = Class.forName(key.substring(key.indexOf("#") + 1));
                            if (CacheBean.class.isAssignableFrom(cl)) {
                                this.mViewData = (CacheBean) cl.newInstance();
                            }
                            // Runs even when the loaded class is not a CacheBean, in which case it
                            // stores whatever mViewData already holds.
                            this.mBaseExchangeModel.setViewData(this.mViewData);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (java.lang.InstantiationException e2) {
                            e2.printStackTrace();
                        } catch (IllegalAccessException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
            if (getArguments().getParcelable("CtripBussinessExchangeModel") != null) {
                // The arguments hold a builder rather than the model. create() builds the model,
                // and its extra bundle becomes mExtraData.
                CtripBussinessExchangeModel.BussinessSendModelBuilder bussinessModelBuilder = (CtripBussinessExchangeModel.BussinessSendModelBuilder) getArguments().getParcelable("CtripBussinessExchangeModel");
                if (bussinessModelBuilder != null) {
                    this.mCtripBussinessExchangeModel = bussinessModelBuilder.create();
                    if (this.mCtripBussinessExchangeModel != null) {
                        this.mExtraData = this.mCtripBussinessExchangeModel.getExtraBundle();
                    }
                }
            }
        }
        super.onCreate(savedInstanceState);
        // Each creation, including re-creation, gets a new pageview id, so logs made after this
        // point carry the new value.
        this.pageviewIdentify = CtripActionLogUtil.createPageviewIdentify();
    }

    private void actionLogPage() {
        String pageID = getPageCode();
        Map<String, Object> pageInfo = generatePageInfo();
        // No page is logged while the page code is empty, so a subclass that sets no code produces
        // no page log from this path.
        if (!StringUtil.isEmpty(pageID)) {
            CtripActionLogUtil.logPage(pageID, pageInfo, getUBTOptionsMap());
        }
    }

    public void logTrace(String logCode, Object value) {
        logTrace(logCode, value, getUBTOptionsMap());
    }

    /**
     * A null map falls back to the default options, so every trace still carries the PVSpecify
     * value.
     */
    public void logTrace(String logCode, Object vlaue, Map<String, String> map) {
        if (map == null) {
            map = getUBTOptionsMap();
        }
        CtripActionLogUtil.logTrace(logCode, vlaue, map);
    }

    /**
     * Builds a fresh map on each call, with the id as a decimal string; for example, id 42 gives
     * {"PVSpecify": "42"}.
     */
    private Map<String, String> getUBTOptionsMap() {
        Map<String, String> options = new HashMap<>();
        options.put("PVSpecify", "" + this.pageviewIdentify);
        return options;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CtripActivityResultManager gets the result first. Only when it returns false does the
        // normal Fragment handling run.
        if (!CtripActivityResultManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only the view data is saved, wrapped in a new model under the same key that onCreate
            // looks up in the arguments.
            CtripPageExchangeModel ctripBaseExchangeModel = new CtripPageExchangeModel();
            ctripBaseExchangeModel.setViewData(this.mViewData);
            outState.putParcelable("CtripBaseExchangeModel", ctripBaseExchangeModel);
        }
        super.onSaveInstanceState(outState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If the host is not a CtripBaseActivity, the cast throws, the error is logged and the
            // field keeps its previous value; setupPageData still runs.
            this.mCtripBaseActivity = (CtripBaseActivity) getActivity();
        } catch (Exception e) {
            LogUtil.e("not instance of CtripBaseActivity*****" + e);
        }
        setupPageData();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onResume() {
        Tick.start("BaseFragment_onResume");
        // A hidden fragment is not logged here; onHiddenChanged logs it when it becomes visible.
        if (!isHidden()) {
            actionLogPage();
        }
        // Clearing the flag lets the next saveUserRecordFromActivity call save again.
        this.bIsUserRecordSaved = false;
        // The two Tick sections are nested: the inner one times super.onResume and the outer one
        // the whole block, closed by the two end calls.
        Tick.start("Fragment_onResume");
        super.onResume();
        Tick.end();
        Tick.end();
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(getActivity());
        Map<String, String> currentPage = UBTMobileAgent.getInstance().getCurrentPage();
        // The watch entry takes the UBT current page id only when a non-empty "page" value exists,
        // but it always takes this class's name.
        if (!(currentPage == null || TextUtils.isEmpty(currentPage.get("page")))) {
            watchEntry.setPageId(currentPage.get("page"));
        }
        watchEntry.setPageName(getClass().getName());
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the page is logged with PageCode and the static description; this
        // call passes no PVSpecify options and does not check for an empty code.
        if (!hidden) {
            HashMap hashMap = new HashMap();
            hashMap.put("Description", PageDescription);
            CtripActionLogUtil.logPage(this.PageCode, hashMap);
        }
    }

    public void onPause() {
        super.onPause();
        // Every pause attempts a save. Exceptions are printed so that the pause itself continues.
        try {
            onSaveUserRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CtripBaseDialogFragmentV2 showDialogFragment(CtripDialogExchangeModel ctripDialogExchangeModel) {
        // This fragment is passed as the owner of the dialog, together with its fragment manager
        // and activity.
        return CtripDialogManager.showDialogFragment(getFragmentManager(), ctripDialogExchangeModel, this, getActivity());
    }

    public void dismissSelf() {
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), this);
    }

    public void goHome(int type) {
        // Does nothing unless the host is a CtripBaseActivity; otherwise it saves the activity's
        // user record before going home.
        if (getActivity() != null && (getActivity() instanceof CtripBaseActivity)) {
            ((CtripBaseActivity) getActivity()).saveUserRecord();
            ((CtripBaseActivity) getActivity()).goHome(type);
        }
    }

    public void goBack() {
        try {
            // Any exception from popping the back stack is printed and swallowed.
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserRecordFromActivity() {
        if (!this.bIsUserRecordSaved) {
            try {
                // The flag is set even when the save throws, so a failed save is not retried until
                // the next onResume.
                onSaveUserRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.bIsUserRecordSaved = true;
        }
    }

    public String getPageCode() {
        return this.PageCode;
    }

    public String getTagName() {
        return getClass().getName();
    }

    public boolean onSaveUserRecord() {
        // The base version saves nothing and only reports the flag.
        return this.bIsUserRecordSaved;
    }

    /** A fragment counts as a page of its own in the UBT log unless it says it is a view. */
    public UbtPage.UbtPageType getUbtPageType() {
        return UbtPage.UbtPageType.PAGE;
    }

    public UBTPageInfo getUBTPageInfo() {
        // Pairs the current page code with this instance's pageview id.
        return new UBTPageInfo(PageCode, pageviewIdentify);
    }
}
