/*
 * Builds its view in code: a root FrameLayout holds a container with a generated id for the page
 * fragment and, above it, a CtripLoadingLayout. The fragment reports back through two listeners:
 * reactViewDisplayed hides the cover, and onErrorBrokeCallback turns it into an error view.
 * refreshPage swaps in a fresh fragment with the cover shown again. Back presses go to the
 * fragment, and a callback set with setOpenURLCallback is posted on the next resume. An intent
 * without a valid CRN address finishes the activity before anything is built.
 */
package ctrip.android.reactnative;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ctrip.apm.uiwatch.CTUIWatchRefreshConfig;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.CtripLoadingLayout;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

/**
 * The first CRN page container: it shows the page of its intent's address in a CRNBaseFragment
 * under a loading cover, which the page hides once it shows.
 */
public class CRNBaseActivity extends CtripBaseActivity implements CRNBaseFragment.OnReactViewDisplayListener, CRNBaseFragment.OnLoadRNErrorListener, CTUIWatchRefreshConfig {
    /**
     * Used to find the page fragment in the fragment manager, both to remove one restored from
     * saved state and to replace it on refresh.
     */
    private static final String CRN_FRAGMENT_TAG = "crn_fragment_tag";

    private CRNBaseFragment mCRNBaseFragment;
    private CRNURL mCRNURL;
    private CtripLoadingLayout mLoadingLayout;
    private Callback mOpenURLCallback;
    /**
     * Set and read only through setPluginActivityIsEmpty and isPluginActivityIsEmpty; no other
     * code in this class reads it.
     */
    private boolean mPluginActivityIsEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCRNURL = RNUtils.getCRNURLFromIntent(getIntent());
        // Finishing here leaves the fragment and the loading layout null. The null checks in
        // onBackPressed, refreshPage, hideLoading, showLoading and onErrorBrokeCallback cover that
        // state.
        if (mCRNURL == null || !CRNURL.isCRNURL(mCRNURL.urlStr)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        FrameLayout fragmentView = new FrameLayout(this);
        // The fragment is added by container id, so the container needs an id that is unique in
        // this hierarchy.
        fragmentView.setId(View.generateViewId());
        root.addView(fragmentView);
        mLoadingLayout = new CtripLoadingLayout(this);
        mLoadingLayout.setLoadingText(CRNConfig.getUiConfig().getLoadingText());
        mLoadingLayout.setRefreashBtnText(CRNConfig.getUiConfig().getRetryText());
        // It is added after the fragment container, so the loading cover draws on top of the page.
        root.addView(mLoadingLayout);
        setContentView(root);
        // Pages that ask for a transparent background or no default loading start with the cover
        // gone. Otherwise it shows at once with back enabled.
        if (mCRNURL.needTransparentBackground() || mCRNURL.needHideDefaultLoading()) {
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            mLoadingLayout.showLoading(true);
        }
        mLoadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager restores the old page fragment under this tag,
        // without the listeners set through setters. It is removed so only the new fragment, wired
        // to this activity, remains.
        if (getSupportFragmentManager().findFragmentByTag(CRN_FRAGMENT_TAG) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(CRN_FRAGMENT_TAG)).commitNowAllowingStateLoss();
        }
        mCRNBaseFragment = newPageFragment();
        // commitNow adds the fragment at once, so it is attached when onCreate returns; the
        // state-loss variant lets the commit run even after state was saved.
        getSupportFragmentManager().beginTransaction().add(fragmentView.getId(), mCRNBaseFragment, CRN_FRAGMENT_TAG).commitNowAllowingStateLoss();
    }

    /**
     * Each call makes a new fragment whose arguments carry the address and init params, with this
     * activity as both listeners; onCreate and refreshPage both rely on that.
     */
    private CRNBaseFragment newPageFragment() {
        CRNBaseFragment fragment = new CRNBaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CRNURLKey", mCRNURL.getUrl());
        bundle.putString("CRNInitParamsKey", mCRNURL.initParams);
        fragment.setArguments(bundle);
        fragment.setReactViewDisplayListener(this);
        fragment.setLoadRNErrorListener(this);
        return fragment;
    }

    /** Retry on the failed cover: a new page fragment loads the address again. */
    @Override
    public boolean refreshPage() {
        if (mCRNBaseFragment == null) {
            return false;
        }
        // The container id is read from the current fragment before it is replaced, so the new
        // fragment goes into the same view.
        int containerId = mCRNBaseFragment.getId();
        mCRNBaseFragment = newPageFragment();
        mLoadingLayout.showLoading(true);
        // replace removes the old fragment, and its onDestroy stops its surface and releases its
        // host.
        getSupportFragmentManager().beginTransaction().replace(containerId, mCRNBaseFragment, CRN_FRAGMENT_TAG).commitNowAllowingStateLoss();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is posted once, on the first resume after it was set, then cleared so later
        // resumes do not post it again.
        if (mOpenURLCallback != null) {
            CtripEventBus.post(new ToggleUrlCallbackEvent(mOpenURLCallback));
            mOpenURLCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment chooses between a JS back event and finishing. super runs only when there
        // is no fragment, as after the early finish in onCreate.
        if (mCRNBaseFragment != null) {
            mCRNBaseFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** The page popped back to gets the popping page's name and result as "crn_inner_page_event", as in the V2 container. */
    @Override
    public void onPopBack(String targetPageName, JSONObject result) {
        // The result's fields become the event map, and pageName is added only when a target name
        // is given.
        WritableNativeMap params = ReactNativeJson.convertJsonToMap(result);
        if (!TextUtils.isEmpty(targetPageName)) {
            params.putString("pageName", targetPageName);
        }
        CRNInstanceManager.emitDeviceEventMessage(getReactInstance(), "crn_inner_page_event", params);
    }

    @Override
    public void reactViewDisplayed() {
        hideLoading();
    }

    @Override
    public void onErrorBrokeCallback(int errorCode, String errorInfo) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // The code goes in brackets after the message; for example, "Illegal CRN url: x" with
            // code -502 shows "Illegal CRN url: x(-502)".
            mLoadingLayout.setLoadingFailedText(errorInfo + "(" + errorCode + ")");
            mLoadingLayout.showError();
        }
    }

    /** The page's loading cover with its tips; the offset and back flags follow the V2 container. */
    public void showLoading(String tips, boolean needOffset, boolean needBack, float extOffset) {
        // A transparent page never shows the cover, and a call made while the layout is still null
        // does nothing.
        if (mLoadingLayout == null || mCRNURL.needTransparentBackground()) {
            return;
        }
        mLoadingLayout.setTipsDescript(tips);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.showLoading(needBack);
        mLoadingLayout.setmType(CtripLoadingLayout.Type.business);
    }

    public void hideLoading() {
        if (mLoadingLayout != null) {
            // The layout is also set GONE, so the cover no longer draws over the page after
            // hideLoading.
            mLoadingLayout.hideLoading();
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    public CRNBaseFragment getCRNBaseFragment() {
        return mCRNBaseFragment;
    }

    public CRNURL getCRNURL() {
        return mCRNURL;
    }

    public ReactHostImpl getReactInstance() {
        // Returns null when there is no fragment, and also until the fragment's instance is ready.
        return mCRNBaseFragment == null ? null : mCRNBaseFragment.getReactInstance();
    }

    public void setOpenURLCallback(Callback openURLCallback) {
        mOpenURLCallback = openURLCallback;
    }

    public boolean isPluginActivityIsEmpty() {
        return mPluginActivityIsEmpty;
    }

    public void setPluginActivityIsEmpty(boolean pluginActivityIsEmpty) {
        mPluginActivityIsEmpty = pluginActivityIsEmpty;
    }
}
