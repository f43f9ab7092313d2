package ctrip.android.basebusiness;

/** Told when a page's window enters or leaves full screen (content under the status bar). */
public interface OnFullScreenSetListener {
    void onFullScreenSet();

    void onFullScreenExit();
}
