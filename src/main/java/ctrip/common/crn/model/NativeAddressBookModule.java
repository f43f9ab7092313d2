/*
 * Lets React Native JS pick a device contact under the module name "AddressBook". selectContact
 * finds the hosting CRN fragment, of either the old or the V2 type, and stores the JS callback
 * under a time-based id. It then shows a contact permission dialog, and confirming it asks the
 * fragment to request a contact with that id. The answer arrives later as an OnChooseContactEvent
 * on CtripEventBus, and onEvent uses the id to find the stored callback, converts the picked
 * contact into a map and replies. The module receives these events only between its construction
 * and invalidate.
 */
package ctrip.common.crn.model;

import android.app.Activity;

import com.facebook.fbreact.specs.NativeAddressBookSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.preloadv2.CRNBaseFragmentV2;
import ctrip.business.util.ContactPermissionUtil;
import ctrip.common.hybrid.pluginv2.H5BusinessPlugin;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ReactModule(name = NativeAddressBookModule.NAME)
public class NativeAddressBookModule extends NativeAddressBookSpec {
    public static final String NAME = "AddressBook";

    public NativeAddressBookModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what lets onEvent receive OnChooseContactEvent; invalidate undoes
        // it, so the module stops answering contact events once React tears it down.
        CtripEventBus.register(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {
        CtripEventBus.unregister(this);
        super.invalidate();
    }

    @Override
    public void selectContact(final Callback callback) {
        // The id links this request to the event that comes back later; two calls in the same
        // millisecond get the same id, and the second callback then replaces the first in
        // readContactCallbacks.
        final String id = "CRNAddressBookPlugin_" + System.currentTimeMillis();
        final CRNBaseFragment crnBaseFragment;
        final CRNBaseFragmentV2 crnBaseFragmentV2;
        // Lookup order: an old-style CRN activity, then a V2 activity, then a fragment search in
        // the activity that tries the old fragment type before the V2 one, so at most one of the
        // two fragments ends up non-null.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof CRNBaseActivity) {
            crnBaseFragment = ((CRNBaseActivity) currentActivity).getCRNBaseFragment();
            crnBaseFragmentV2 = null;
        } else if (currentActivity instanceof CRNBaseActivityV2) {
            crnBaseFragmentV2 = ((CRNBaseActivityV2) currentActivity).getCRNBaseFragment();
            crnBaseFragment = null;
        } else {
            crnBaseFragment = CRNBaseFragment.getCRNBaseFragment(currentActivity);
            if (crnBaseFragment == null) {
                crnBaseFragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment(currentActivity);
            } else {
                crnBaseFragmentV2 = null;
            }
        }
        // With no host fragment the method returns before storing the callback, so JS gets no
        // reply.
        if (crnBaseFragment == null && crnBaseFragmentV2 == null) {
            return;
        }
        //缓存callback
        readContactCallbacks.put(id, callback);
        // The callback is stored before the dialog is shown so it is in place when the event
        // arrives; the contact request starts only from the confirm listener, and no listener is
        // passed for the other button.
        ContactPermissionUtil.showPermissionDialog(getCurrentActivity(), new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                if (crnBaseFragment != null) {
                    crnBaseFragment.requestContanct(id);
                } else if (crnBaseFragmentV2 != null) {
                    crnBaseFragmentV2.requestContanct(id);
                }
            }
        }, null);
    }

    /**
     * Pending JS callbacks keyed by request id; selectContact adds entries and onEvent removes
     * them.
     */
    private Map<String, Callback> readContactCallbacks = new HashMap<>();

    /**
     * 来自CRN中的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event) {
        // On a failed pick result stays null, so the callback receives null as its result
        // argument.
        WritableNativeMap result = null;
        if (event.success) {
            org.json.JSONObject resultJSON = H5BusinessPlugin.wrapContactJson(FoundationContextHolder.getCurrentActivity(), event.contactUri);
            result = ReactNativeJson.convertJsonToMap(resultJSON);
        }
        // An event whose id was never stored here yields a null callback, which is still handed to
        // gotoCallback.
        Callback callback = readContactCallbacks.get(event.id);
        CRNPluginManager.gotoCallback(callback, null, result);
        // Removing the entry after the reply means each id is answered at most once.
        readContactCallbacks.remove(event.id);
    }
}
