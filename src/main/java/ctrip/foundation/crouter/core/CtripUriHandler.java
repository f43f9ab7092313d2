package ctrip.foundation.crouter.core;

/** One way of opening a URL; returns true when it took the request. */
public abstract class CtripUriHandler {

    protected abstract boolean handleUri(CTUriRequest request);
}
