package ctrip.android.reactnative.views;

/** A container that shows and hides the loading cover of its page. */
public interface LoadingViewInterface {

    void showLoadingView(String title, CtripLoadingLayout.Type type);

    void hideLoadingView();

    void startLoadingTimerForJSRender();

    void showLoadFailViewWithCode(int code);
}
