/*
 * Routes activity results to listeners waiting on a contact pick or an overlay-permission screen,
 * and to any number of long-lived result callbacks. getContactPhone and getOverlayPermission
 * register a listener and then start the matching activity. When that result arrives through
 * onActivityResult, the listeners of that kind are called and the list is cleared. Results that
 * are not a successful contact pick go to every registered CtripOnActivityResultCallback.
 */
package ctrip.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtripActivityResultManager {


    public static final int GET_CONTACT_PHONE = 1;
    /**
     * Evaluates to 32771.
     */
    public static final int LIVE_NESS_DATA = 1024 * 32 + 3;
    /**
     * Evaluates to 8195, the request code used for the overlay settings screen.
     */
    public static final int GET_OVERLAY_PREFIX = 0x2000 + 3;
    private static CtripActivityResultManager ctripActivityResultManager = null;
    /**
     * Contact and overlay listeners are added and cleared under this object's lock, and each list
     * is emptied after a delivery.
     */
    private ArrayList<CtripGetContactPhoneListener> getContactPhoneListeners = new ArrayList<>();
    private ArrayList<CtripGetOverlayListener>overlayListeners=new ArrayList<>();

    public interface CtripGetOverlayListener{
        void overlayCallback();
    }

    public interface CtripGetContactPhoneListener {
        void readContactPhone(String displayName, String phone,String editMail);
    }

    public interface CtripOnActivityResultCallback{
        boolean onResult(Activity activity, int requestCode,
                         int resultCode, Intent data);
    }
    /**
     * Copy-on-write, so dispatch iterates a snapshot and a callback may add or remove callbacks
     * while it runs.
     */
    private List<CtripOnActivityResultCallback> ctripOnActivityResultCallbacks = new CopyOnWriteArrayList<CtripOnActivityResultCallback>();

    public static synchronized CtripActivityResultManager getInstance() {
        if (ctripActivityResultManager == null)
            ctripActivityResultManager = new CtripActivityResultManager();
        return ctripActivityResultManager;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data) {
        // Overlay listeners fire for any resultCode; because 8195 is not the contact code, the
        // result then also falls through to the generic callbacks below.
        if(requestCode==GET_OVERLAY_PREFIX){
            callBackOveray();
        }
        // -------------------选择联系人回调--------------------------//
        if (resultCode == Activity.RESULT_OK && requestCode == GET_CONTACT_PHONE) {
            Uri result = data.getData();
            // A missing Uri ends here with true, leaving contact listeners registered and not
            // called.
            if (result==null)
                return true;
            // ids[0] feeds the name and phone lookups, and ids[1] feeds the email lookup.
            long[] ids = ContactsUtil.getCurrentContacterIdV2(activity, result);
            try {//获取联系人信息
                String name = ContactsUtil.getContactsNameV2(activity, String.valueOf(ids[0]));
                String phone = ContactsUtil.getContactPhoneNumberV2(activity, String.valueOf(ids[0]));
                List<ContactsUtil.Email> mails = ContactsUtil.getContacterEmails(activity,ids[1]);
                // Only the first email's DATA is passed on, or an empty string when there are
                // none.
                callBackContactPhone(name, phone,mails==null||mails.isEmpty()?"":mails.get(0).DATA);
            } catch(Exception e){
                // On any lookup failure the listeners are dropped without being called, and true
                // is still returned.
                LogUtil.d("error when parse contact",e);
                synchronized (this) {
                    getContactPhoneListeners.clear();
                }
            }
            return true;
        } else {
            // Every callback runs, but only the last one's return value survives: callbacks
            // returning true then false give false. A cancelled contact pick also lands here.
            boolean result = false;
            for(CtripOnActivityResultCallback onActivityResultCallback:ctripOnActivityResultCallbacks){
                result = onActivityResultCallback.onResult(activity, requestCode,resultCode,data);
            }
            return result;
        }
    }

    /**
     * Strips +86 and then whitespace, | and - characters before each listener call, so "+86
     * 138-0000-0000" becomes "13800000000". A null phone calls no listener but still clears the
     * list.
     */
    public void callBackContactPhone(String name, String phone,String email) {
        if (phone != null) {
            for (CtripGetContactPhoneListener getContactPhoneListener : getContactPhoneListeners) {
                phone = phone.replace("+86", "");
                phone=phone.replaceAll("[\\s|-]", "");
                getContactPhoneListener.readContactPhone(name, phone,email);
            }
        }
        synchronized (this) {
            getContactPhoneListeners.clear();
        }
    }
    public void callBackOveray(){
        for (CtripGetOverlayListener overlayListener : overlayListeners) {
            overlayListener.overlayCallback();
        }
        synchronized (this){
            overlayListeners.clear();
        }
    }

    public void getOverlayPermission(Activity activity, CtripGetOverlayListener listener){
        // Only non-null CtripBaseActivity hosts are served; any other host returns without
        // registering the listener.
        if(activity==null||!(activity instanceof CtripBaseActivity))
            return;
        synchronized (this){
            // Registered before launching, so the listener is already in place when the result
            // arrives.
            overlayListeners.add(listener);
        }
        // Opens the system screen for this app's permission to draw over other apps.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, GET_OVERLAY_PREFIX);
    }


    public void getContactPhone(Activity activity,
                                ctrip.common.CtripActivityResultManager.CtripGetContactPhoneListener getContactPhoneListener) {
        if(activity==null||!(activity instanceof CtripBaseActivity))
            return;
        synchronized (this) {
            getContactPhoneListeners.add(getContactPhoneListener);
        }
        try {
            Intent intent_photo = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // If the picker cannot start for lack of permission, the SecurityException is only
            // printed and the listener stays registered.
            activity.startActivityForResult(intent_photo, GET_CONTACT_PHONE);
        } catch (ActivityNotFoundException e) {
            // With no contacts app, a dialog is shown instead and the listener is unregistered.
            synchronized (this) {
                getContactPhoneListeners.remove(getContactPhoneListener);
            }
            CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,
                    "CONTACT_ERROR")
                    .setBackable(false)
                    .setSpaceable(true)
                    .setDialogContext("您的手机没有安装联系人应用！").creat();
            CtripBaseActivity ctripBaseActivity = (CtripBaseActivity) activity;
            CtripDialogManager.showDialogFragment(ctripBaseActivity.getSupportFragmentManager(), model, null, (CtripBaseActivity) activity);
        } catch(SecurityException e){
            //请打开手机权限设置里打开申请通讯录权限
            e.printStackTrace();
        }
    }

    /**
     * Unlike the contact and overlay listeners, these stay registered until they are removed.
     */
    public void addCtripOnActivityResultCallbacks(
            CtripOnActivityResultCallback ctripOnActivityResultCallback) {
        ctripOnActivityResultCallbacks.add(ctripOnActivityResultCallback);
    }
    
    public void removeCtripOnActivityResultCallbacks(
            CtripOnActivityResultCallback ctripOnActivityResultCallback) {
        ctripOnActivityResultCallbacks.remove(ctripOnActivityResultCallback);
    }
}
