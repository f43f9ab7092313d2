/*
 * Loading-state hooks: show, show failure with a code, hide.
 */
package ctrip.android.view.h5.view;

public interface LoadingViewInterface {

  void showLoadingView();

  void showLoadFailViewWithCode(int code);

  void hideLoadingView();

}
