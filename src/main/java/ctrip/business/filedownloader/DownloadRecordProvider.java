/*
 * Stores snapshots of unfinished downloads, found either by key or by type. EMPTY_PROVIDER keeps
 * nothing: a key lookup gives null and a type lookup gives a new empty list on each call. Saving
 * and removing do nothing, so with it no download is ever found to resume.
 */
package ctrip.business.filedownloader;

import java.util.ArrayList;
import java.util.List;

/** Keeps snapshots of unfinished downloads so they can resume. */
public interface DownloadRecordProvider {
    DownloadRecordProvider EMPTY_PROVIDER = new DownloadRecordProvider() {
        @Override
        public CallSnapshot getCallByKey(String key) {
            return null;
        }

        @Override
        public void saveCall(CallSnapshot snapshot) {
        }

        @Override
        public void removeCall(String key) {
        }

        @Override
        public List<CallSnapshot> getCallByType(String type) {
            return new ArrayList<>();
        }
    };

    CallSnapshot getCallByKey(String key);

    void saveCall(CallSnapshot snapshot);

    void removeCall(String key);

    List<CallSnapshot> getCallByType(String type);
}
