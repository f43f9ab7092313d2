/*
 * Declares a left-button-to-close switch and a refresh taking a string.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

public interface H5NavEventListener {
    public void setLeftBtnToClose();
    public void refresh(String param);
}
