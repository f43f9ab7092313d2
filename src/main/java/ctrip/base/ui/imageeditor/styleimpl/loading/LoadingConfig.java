package ctrip.base.ui.imageeditor.styleimpl.loading;

/**
 * Title of a loading indicator, and the close action that makes it closable.
 */
public class LoadingConfig {
    public String title;
    public OnCloseBtnClick onCloseBtnClick;

    public interface OnCloseBtnClick {
        void onCloseClick();
    }
}
