package ctrip.business.pic.album.ui.base;

/**
 * A fragment that handles the back key itself; true when it did.
 */
public interface OnBackFragmentListener {
    boolean onBack();
}
