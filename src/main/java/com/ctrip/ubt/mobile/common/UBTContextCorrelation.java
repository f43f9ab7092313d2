package com.ctrip.ubt.mobile.common;

/** How events are tied to their page context: by time order, or by the page that sent them. */
public enum UBTContextCorrelation {
    ContextTypeTime, ContextTypePage
}
