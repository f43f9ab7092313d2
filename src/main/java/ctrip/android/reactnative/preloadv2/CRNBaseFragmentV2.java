/*
 * Hosts one CRN page through a fixed sequence of steps. onCreateView picks the container for the
 * surface; onViewCreated reads the arguments and calls loadReactInstance, which registers for
 * readiness with CRNInstanceManagerV2 under mInstanceKey. onInstanceReady then attaches and starts
 * the surface and forwards the host to the listeners. The fragment lifecycle drives the host's
 * resume, pause and destroy calls. releaseReactInstance undoes the load: it unregisters, stops and
 * detaches the surface, and hands the host to CRNReactHostCacheManager, which keeps it for reuse
 * or destroys it.
 */
package ctrip.android.reactnative.preloadv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactSurfaceImpl;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.handler.ICRNErrorNotify;
import ctrip.android.reactnative.modules.NativePageModule;
import ctrip.android.reactnative.modules.NativeToastModule;
import ctrip.android.reactnative.modules.NativeUserBaseModule;
import ctrip.android.reactnative.manager.CRNReactHostCacheManager;
import ctrip.crn.instance.CRNPageInfo;

/**
 * Shows one CRN page: it takes the preloaded instance its activity was opened with (argument
 * "CRNCallbackKey"), or starts one for the page address ("CRNURLKey"), and puts the instance's
 * surface into its root container. Back goes to JS while the page handles it, else finishes.
 */
public class CRNBaseFragmentV2 extends Fragment implements ICRNErrorNotify {

    /** Whether the instance was preloaded before the page was opened, or on opening. */
    public enum PreloadType {
        PRELOAD_AUTO, PRELOAD_FRONT
    }

    public interface GetReactInstanceManagerCallback {
        void onGetReactInstanceManager(ReactHostImpl reactInstance);
    }

    public interface OnLoadRNErrorListener {
        void onErrorBrokeCallback(int errCode, String errMessage, String messageDetails, int subErrorCode);
    }

    public interface OnReactViewDisplayListener {
        void reactViewDisplayed();
    }

    /**
     * Only used to match the contact picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CONTACT = 0x3ae;

    private GetReactInstanceManagerCallback mGetReactInstanceManagerCallback;
    private OnLoadRNErrorListener mLoadRNErrorListener;
    private OnReactViewDisplayListener mReactViewDisplayListener;
    /**
     * Set in onCreateView; while it is null, onInstanceReady ignores the instance.
     */
    private ViewGroup mAttachedContainer;
    private ReactHostImpl mReactHost;
    private ReactSurfaceImpl mReactSurface;
    private CRNURL mCRNURL;
    private CRNPageInfo mCRNPageInfo;
    /**
     * Either the preload key from the arguments or the key startCRNApplication returned; callbacks
     * are registered and unregistered under it.
     */
    private String mInstanceKey;
    /**
     * Non-null only while a contact pick is pending; a second request before the first result
     * replaces the id.
     */
    private String mContactRequestId;
    private boolean mRestoredBySystem;
    private boolean mJSHandleBackEvent;
    /**
     * Keeps insertion order and allows duplicates; getCRNPageNames hands out a copy.
     */
    private final List<String> mCRNPageNames = new ArrayList<>();

    /** The page fragment shown in the activity, searched through its fragments; null if none. */
    public static CRNBaseFragmentV2 getCRNBaseFragment(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Searches depth first, and at each level a direct match wins before any descent. For example,
     * an activity whose fragment A holds a CRNBaseFragmentV2 child finds it through A's child
     * manager. Fragments that are not added are not descended into.
     */
    private static CRNBaseFragmentV2 find(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof CRNBaseFragmentV2) {
                return (CRNBaseFragmentV2) fragment;
            }
            if (fragment.isAdded()) {
                CRNBaseFragmentV2 child = find(fragment.getChildFragmentManager());
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public void setRestoredBySystem(boolean restoredBySystem) {
        mRestoredBySystem = restoredBySystem;
    }

    public void setGetReactInstanceManagerCallback(GetReactInstanceManagerCallback callback) {
        mGetReactInstanceManagerCallback = callback;
    }

    public void setLoadRNErrorListener(OnLoadRNErrorListener listener) {
        mLoadRNErrorListener = listener;
    }

    public void setReactViewDisplayListener(OnReactViewDisplayListener listener) {
        mReactViewDisplayListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0 when there is no UI config or the config gives 0, and then a plain FrameLayout is used
        // as the root.
        int layoutId = CRNConfig.getUiConfig() != null ? CRNConfig.getUiConfig().getCRNFragmentLayoutResId() : 0;
        View root = layoutId != 0 ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());
        View rootContainer = root.findViewById(R.id.rnRootContainer);
        // Falls back to the root itself when the layout has no rnRootContainer view, or that view
        // is not a ViewGroup.
        mAttachedContainer = rootContainer instanceof ViewGroup ? (ViewGroup) rootContainer : (ViewGroup) root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("CRNURLKey");
        if (TextUtils.isEmpty(url)) {
            // Returns before mCRNURL is set, so a later reloadReactInstanceWhenError only releases
            // and loads nothing.
            onErrorBrokeCallback(-502, "CRN url is empty", "", 0);
            return;
        }
        mCRNURL = new CRNURL(url);
        mCRNURL.initParams = args.getString("CRNInitParamsKey");
        String pageInfoId = args.getString("CRNPageInfoKey");
        // Each view creation makes a new page info; an id in the arguments overrides its
        // crnPageID.
        mCRNPageInfo = CRNPageInfo.newCRNPageInfo("CRNBaseFragmentV2");
        if (!TextUtils.isEmpty(pageInfoId)) {
            mCRNPageInfo.crnPageID = pageInfoId;
        }
        loadReactInstance(args.getString("CRNCallbackKey"));
    }

    private void loadReactInstance(String preloadKey) {
        mInstanceKey = preloadKey;
        if (TextUtils.isEmpty(mInstanceKey)) {
            // With no preload key, a new instance is started for this address; its key is then
            // used exactly like a preload key.
            mInstanceKey = new InnerInstanceManagerUsage().startCRNApplication(mCRNURL, null, null, mCRNPageInfo.crnPageID);
        }
        if (TextUtils.isEmpty(mInstanceKey)) {
            onErrorBrokeCallback(-502, "Fail to start CRN instance for " + mCRNURL.urlStr, "", 0);
            return;
        }
        // The instance arrives later through this callback, which releaseReactInstance removes
        // under the same key.
        CRNInstanceManagerV2.getInstance().registCRNReactInstanceCallback(mInstanceKey, new ICRNPreloadInstanceCallback() {
            @Override
            public void onCRNInstanceReady(CRNPreloadInstanceEntity entity) {
                onInstanceReady(entity);
            }
        });
    }

    void onInstanceReady(CRNPreloadInstanceEntity entity) {
        // A callback after the fragment is detached, or before its view exists, is ignored, and
        // the instance is not released here.
        if (!isAdded() || mAttachedContainer == null) {
            return;
        }
        if (entity == null || entity.mErrorCode != 0 || entity.mReactHost == null) {
            // A null entity reports -502 and "CRN instance not ready"; otherwise the entity's own
            // codes are passed on. An entity with code 0 but no host therefore reports code 0.
            onErrorBrokeCallback(entity == null ? -502 : entity.mErrorCode,
                    entity == null ? "CRN instance not ready" : entity.mErrorMessage,
                    entity == null ? "" : entity.mErrorDetail, entity == null ? 0 : entity.mSubCode);
            return;
        }
        mReactHost = entity.mReactHost;
        // A surface already rendered by the preloader is reused; otherwise a new one is created
        // for the page's module with its launch options.
        mReactSurface = entity.mReactSurface != null ? entity.mReactSurface
                : mReactHost.createSurface(getContext(), mCRNURL.getModuleName(), CRNInstanceManagerV2.getInstance().getLaunchOptions(entity));
        View surfaceView = mReactSurface.getView();
        // A preloaded surface view may still sit in another parent, and addView throws
        // IllegalStateException for a view that has a parent, so it is detached first.
        if (surfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mAttachedContainer.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mReactSurface.start();
        // Only a surface rendered in advance ends pre-rendering, after it has been started in its
        // new container.
        if (entity.mReactSurface != null) {
            endPreRender(mReactHost.getCurrentReactContext());
        }
        // If the fragment was already resumed, onResume ran while mReactHost was null, so the
        // resume is sent here instead.
        if (isResumed()) {
            mReactHost.onHostResume(getActivity());
        }
        if (mGetReactInstanceManagerCallback != null) {
            mGetReactInstanceManagerCallback.onGetReactInstanceManager(mReactHost);
        }
        CRNInstanceManagerV2.getInstance().notifyCRNPreloadUsageCallback(mInstanceKey);
        if (mReactViewDisplayListener != null) {
            mReactViewDisplayListener.reactViewDisplayed();
        }
    }

    /** The pre-rendered page is shown: the modules that held its calls while pre-rendering let them run. */
    private static void endPreRender(ReactContext context) {
        if (context == null) {
            return;
        }
        StatusBarModule statusBarModule = context.getNativeModule(StatusBarModule.class);
        if (statusBarModule != null) {
            statusBarModule.setPreRenderStatusBar(false);
        }
        NativePageModule pageModule = context.getNativeModule(NativePageModule.class);
        if (pageModule != null) {
            pageModule.setPreRendering(false);
        }
        // The user and toast modules are looked up by name and checked by type; the status bar and
        // page modules are looked up by class.
        NativeModule userModule = context.getNativeModule("User");
        if (userModule instanceof NativeUserBaseModule) {
            ((NativeUserBaseModule) userModule).triggerUserOperations();
        }
        NativeModule toastModule = context.getNativeModule("Toast");
        if (toastModule instanceof NativeToastModule) {
            ((NativeToastModule) toastModule).setPreRendering(false);
        }
    }

    @Override
    public void onErrorBrokeCallback(int errCode, String errMessage, String messageDetails, int subErrorCode) {
        // With no listener set, load errors are dropped.
        if (mLoadRNErrorListener != null) {
            mLoadRNErrorListener.onErrorBrokeCallback(errCode, errMessage, messageDetails, subErrorCode);
        }
    }

    /** Drops the current instance and loads the page again with a new one. */
    public void reloadReactInstanceWhenError(boolean fromRestore) {
        // Release comes first, so the old callback is unregistered, the old surface is stopped and
        // the old host goes to the cache before a new instance is started without a preload key.
        releaseReactInstance();
        if (mCRNURL != null) {
            loadReactInstance(null);
        }
    }

    private void releaseReactInstance() {
        CRNInstanceManagerV2.getInstance().unregistCRNReactInstanceCallback(mInstanceKey);
        if (mReactSurface != null) {
            // The surface is stopped before its view leaves the container.
            mReactSurface.stop();
            if (mAttachedContainer != null) {
                mAttachedContainer.removeView(mReactSurface.getView());
            }
            mReactSurface = null;
        }
        if (mReactHost != null) {
            CRNReactHostCacheManager.releaseReactInstance(mReactHost);
            // Clearing the field stops the lifecycle methods from reaching a host that the cache
            // now owns or has destroyed.
            mReactHost = null;
        }
    }

    /** Back goes to the page as "hardwareBackPress" while it handles back itself; else the activity finishes. */
    public void goBack() {
        ReactContext context = mReactHost == null ? null : mReactHost.getCurrentReactContext();
        // Both the flag and a live context are needed; if either is missing, back finishes the
        // activity instead.
        if (mJSHandleBackEvent && context != null) {
            context.emitDeviceEvent("hardwareBackPress", null);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void enableJSHandleBackEvent(boolean on) {
        mJSHandleBackEvent = on;
    }

    public boolean isJSHandleBackEvent() {
        return mJSHandleBackEvent;
    }

    public ViewGroup getAttachedContainer() {
        return mAttachedContainer;
    }

    public ReactHostImpl getReactInstance() {
        return mReactHost;
    }

    /** The legacy bridge is not used by this fragment. */
    public ReactInstanceManager getReactInstanceManager() {
        return null;
    }

    public CRNURL getCRNURL() {
        return mCRNURL;
    }

    public CRNPageInfo getCRNPageInfo() {
        return mCRNPageInfo;
    }

    public void addCRNPageName(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            mCRNPageNames.add(pageName);
        }
    }

    public List<String> getCRNPageNames() {
        // A copy, so callers cannot change the fragment's list.
        return new ArrayList<>(mCRNPageNames);
    }

    public boolean isRestoredBySystem() {
        return mRestoredBySystem;
    }

    /** Opens the contact picker; the result is posted as OnChooseContactEvent under id. */
    public void requestContanct(String id) {
        mContactRequestId = id;
        // The request is started from the fragment, so the result returns to this fragment's
        // onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no pending id, are ignored. A cancelled pick
        // still posts an event, with false and a null or unused uri.
        if (requestCode == REQUEST_CODE_CONTACT && mContactRequestId != null) {
            Uri contactUri = data == null ? null : data.getData();
            CtripEventBus.post(new OnChooseContactEvent(mContactRequestId, resultCode == Activity.RESULT_OK && contactUri != null, contactUri));
            mContactRequestId = null;
        }
    }

    /**
     * Does nothing; the level is not read.
     */
    public void onTrimMemory(int level) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the host only once onInstanceReady has set it.
        if (mReactHost != null) {
            mReactHost.onHostResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactHost != null) {
            mReactHost.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the cache does not keep the host, releaseReactInstance calls onHostDestroy on it
        // again before destroying it.
        if (mReactHost != null) {
            mReactHost.onHostDestroy();
        }
        releaseReactInstance();
    }
}
