package com.ctrip.apm.uiwatch;

/**
 * A view that tells the content scan its own text, as JSON {"content":["text1","text2"]}.
 */
public interface CTUIWatchCustomerScanInfo {
    String getCustomerScanInfo();
}
