/*
 * Navigation callbacks: refresh by tag, and turn the left button into close.
 */
package ctrip.android.view.h5.interfaces;

public interface H5NavEventListener {

    void refresh(String tag);

    void setLeftBtnToClose();

}
