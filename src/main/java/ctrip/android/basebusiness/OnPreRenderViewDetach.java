package ctrip.android.basebusiness;

/**
 * Description: some View call this method when it will be removed from window.
 */
public interface OnPreRenderViewDetach {

    /**
     * some View call this method when it will be removed from window.
     */
    void onPreRenderViewDetach();
}
