/*
 * onViewCreated checks the address, starts a CRN application through InnerInstanceManagerUsage,
 * and moves the ready notice onto the UI thread. When the entity arrives, the fragment takes the
 * entity's surface or creates one, puts its view into its FrameLayout, starts it, and tells the
 * display listener. An illegal address, a failed start or an error entity goes to the error
 * listener instead. The host then follows the fragment's resume, pause and destroy, and on destroy
 * it is released to CRNReactHostCacheManager. A contact pick started here comes back from
 * onActivityResult as an event.
 */
package ctrip.android.reactnative;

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
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactSurfaceImpl;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.handler.ICRNErrorNotify;
import ctrip.android.reactnative.manager.CRNReactHostCacheManager;
import ctrip.android.reactnative.preloadv2.CRNInstanceManagerV2;
import ctrip.android.reactnative.preloadv2.CRNPreloadInstanceEntity;
import ctrip.android.reactnative.preloadv2.ICRNInstanceReadyNotify;
import ctrip.android.reactnative.preloadv2.InnerInstanceManagerUsage;
import ctrip.crn.instance.CRNPageInfo;

/**
 * Shows the CRN page named by argument "CRNURLKey" inside any screen: it starts an instance for
 * the page and puts its surface into its view once ready, or tells its error listener.
 */
public class CRNBaseFragment extends Fragment implements ICRNErrorNotify {

    /**
     * Gets the code and message of any load failure; the container that implements it decides what
     * to show.
     */
    public interface OnLoadRNErrorListener {
        void onErrorBrokeCallback(int errorCode, String errorInfo);
    }

    public interface OnReactViewDisplayListener {
        void reactViewDisplayed();
    }

    /**
     * onActivityResult matches contact-picker results on this request code.
     */
    private static final int REQUEST_CODE_CONTACT = 0x3af;

    private OnLoadRNErrorListener mLoadRNErrorListener;
    private OnReactViewDisplayListener mReactViewDisplayListener;
    private ViewGroup mContainer;
    private CRNURL mCRNURL;
    private CRNPageInfo mCRNPageInfo;
    private ReactHostImpl mReactHost;
    private ReactSurfaceImpl mReactSurface;
    private String mContactRequestId;
    /**
     * Set through enableJSHandleBackEvent. While it is true and a React context exists, goBack
     * sends the back press to JS instead of finishing.
     */
    private boolean mJSHandleBackEvent;

    /** The page fragment shown in the activity, searched through its fragments; null if none. */
    public static CRNBaseFragment getCRNBaseFragment(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Searches depth-first in fragment order: each fragment is tested itself and then its children
     * before the next sibling. Only added fragments have their child manager read.
     */
    private static CRNBaseFragment find(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof CRNBaseFragment) {
                return (CRNBaseFragment) fragment;
            }
            if (fragment.isAdded()) {
                CRNBaseFragment child = find(fragment.getChildFragmentManager());
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public void setLoadRNErrorListener(OnLoadRNErrorListener listener) {
        mLoadRNErrorListener = listener;
    }

    public void setReactViewDisplayListener(OnReactViewDisplayListener listener) {
        mReactViewDisplayListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        return mContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getArguments() == null ? null : getArguments().getString("CRNURLKey");
        // A missing or non-CRN address is reported as -502 and nothing is started, so the
        // container stays empty.
        if (TextUtils.isEmpty(url) || !CRNURL.isCRNURL(url)) {
            onErrorBrokeCallback(-502, "Illegal CRN url: " + url, "", 0);
            return;
        }
        mCRNURL = new CRNURL(url);
        // getArguments cannot be null here, because the address just read came from it.
        mCRNURL.initParams = getArguments().getString("CRNInitParamsKey");
        mCRNPageInfo = CRNPageInfo.newCRNPageInfo("CRNBaseFragment");
        // runOnUiThread keeps onInstanceReady on the UI thread, whichever thread the notice
        // arrives on.
        String key = new InnerInstanceManagerUsage().startCRNApplication(mCRNURL, null, new ICRNInstanceReadyNotify() {
            @Override
            public void onCRNInstanceReadyNotify(final CRNPreloadInstanceEntity entity) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInstanceReady(entity);
                    }
                });
            }
        }, mCRNPageInfo.crnPageID);
        // An empty key from startCRNApplication is reported as -502 with the address in the
        // message.
        if (TextUtils.isEmpty(key)) {
            onErrorBrokeCallback(-502, "Fail to start CRN instance for " + url, "", 0);
        }
    }

    private void onInstanceReady(CRNPreloadInstanceEntity entity) {
        // If the fragment is no longer added, or has no container, when the notice runs, the
        // notice is ignored.
        if (!isAdded() || mContainer == null) {
            return;
        }
        // A null entity becomes -502 with "CRN instance not ready". Otherwise the entity's own
        // code and message are passed on, whether for a non-zero code or for a missing host.
        if (entity == null || entity.mErrorCode != 0 || entity.mReactHost == null) {
            onErrorBrokeCallback(entity == null ? -502 : entity.mErrorCode,
                    entity == null ? "CRN instance not ready" : entity.mErrorMessage, "", 0);
            return;
        }
        mReactHost = entity.mReactHost;
        // A preloaded surface is reused when the entity has one. Otherwise a new surface is made
        // for the address's module, with launch options from CRNInstanceManagerV2.
        mReactSurface = entity.mReactSurface != null ? entity.mReactSurface
                : mReactHost.createSurface(getContext(), mCRNURL.getModuleName(), CRNInstanceManagerV2.getInstance().getLaunchOptions(entity));
        View surfaceView = mReactSurface.getView();
        // A reused surface view may still sit in another parent; Android refuses to add a view
        // that has a parent, so it is detached first.
        if (surfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        mContainer.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mReactSurface.start();
        // If the fragment resumed before the host arrived, onResume skipped the host because
        // mReactHost was null, so the host is resumed here.
        if (isResumed()) {
            mReactHost.onHostResume(getActivity());
        }
        if (mReactViewDisplayListener != null) {
            mReactViewDisplayListener.reactViewDisplayed();
        }
    }

    @Override
    public void onErrorBrokeCallback(int errCode, String errMessage, String messageDetails, int subErrorCode) {
        // The listener receives only the code and the message.
        if (mLoadRNErrorListener != null) {
            mLoadRNErrorListener.onErrorBrokeCallback(errCode, errMessage);
        }
    }

    /** Back goes to the page as "hardwareBackPress" while it handles back itself; else the activity finishes. */
    public void goBack() {
        // Before the host is ready, or when it has no current React context, back finishes the
        // activity even if JS asked to handle it.
        ReactContext context = mReactHost == null ? null : mReactHost.getCurrentReactContext();
        if (mJSHandleBackEvent && context != null) {
            context.emitDeviceEvent("hardwareBackPress", null);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Off until called, so a new fragment finishes its activity on back.
     */
    public void enableJSHandleBackEvent(boolean on) {
        mJSHandleBackEvent = on;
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

    /** Opens the contact picker; the result is posted as OnChooseContactEvent under id. */
    public void requestContanct(String id) {
        // Only one id is kept: a second call before the result arrives replaces it, and the result
        // is posted under the latest id.
        mContactRequestId = id;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with a pending id is handled. The id is cleared after posting, so
        // a later stray result with the same code is not posted.
        if (requestCode == REQUEST_CODE_CONTACT && mContactRequestId != null) {
            Uri contactUri = data == null ? null : data.getData();
            // Success is true only for RESULT_OK with a contact uri, so a cancelled pick posts
            // false.
            CtripEventBus.post(new OnChooseContactEvent(mContactRequestId, resultCode == Activity.RESULT_OK && contactUri != null, contactUri));
            mContactRequestId = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is null until the instance is ready; in that case onInstanceReady resumes it
        // itself.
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
        // The surface is stopped first; the host then gets onHostDestroy and is handed to
        // CRNReactHostCacheManager.releaseReactInstance.
        if (mReactSurface != null) {
            mReactSurface.stop();
        }
        if (mReactHost != null) {
            mReactHost.onHostDestroy();
            CRNReactHostCacheManager.releaseReactInstance(mReactHost);
        }
    }
}
