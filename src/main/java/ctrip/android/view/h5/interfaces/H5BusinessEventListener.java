/*
 * Callbacks a business H5 host implements: pass an address Uri back to the hybrid page, read SMS
 * or contacts, fetch device info, handle an empty invoice title.
 */
package ctrip.android.view.h5.interfaces;

import android.net.Uri;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * 此H5Tool businessType为business
 */
public interface H5BusinessEventListener extends H5EventListenerBase{

    void callbackAddressToHybrid(Uri addressRequestUri);

    void readSMS(H5URLCommand urlCommand);

    void getDeviceInfoByFragment(H5URLCommand urlCommand);

    void readContact();

    void emptyInvoiceTitleCallback();

}
