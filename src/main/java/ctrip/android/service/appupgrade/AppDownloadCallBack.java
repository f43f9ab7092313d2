package ctrip.android.service.appupgrade;

import java.util.Map;

/** Progress and end of an APK download. */
public interface AppDownloadCallBack {
    void onDownloadingSize(int downloadSize, int totalSize);

    void onDownloadFinish(String path);

    void onDownloadFail();

    void onLogUbt(String key, Map<String, String> data);
}
