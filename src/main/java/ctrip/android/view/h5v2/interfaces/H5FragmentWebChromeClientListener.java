package ctrip.android.view.h5v2.interfaces;

/**
 * Lets a host show its own page for a load failure instead of the container's.
 */
public interface H5FragmentWebChromeClientListener {
    void showLoadFailViewWithCode(int failedCode);
}
