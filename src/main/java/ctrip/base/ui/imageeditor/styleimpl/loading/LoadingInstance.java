package ctrip.base.ui.imageeditor.styleimpl.loading;

/**
 * Hands out the loading indicator: the app's progress dialog.
 */
public class LoadingInstance {
    public static ILoading create() {
        return new CLoading();
    }
}
