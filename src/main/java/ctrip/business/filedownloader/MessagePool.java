/*
 * Recycles DownloadDataMessage objects through a static list guarded by class-level
 * synchronization, keeping no more than 1 MB of their byte buffers.
 */
package ctrip.business.filedownloader;

import ctrip.foundation.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

final class MessagePool {
  private static final String TAG = "MessagePool";
  private static List<DownloadDataMessage> sCachedRequests = new LinkedList<DownloadDataMessage>();
  private static int sSize = 0;
  private static int sCount = 0;

  static synchronized DownloadDataMessage getFileWriteRequest() {
    DownloadDataMessage request;
    if (sCachedRequests.isEmpty()) {
      request = new DownloadDataMessage();
      sCount++;
    } else {
      request = sCachedRequests.remove(0);
      // sSize tracks the total buffer bytes held in the list, so it drops when a message leaves
      // the pool.
      sSize -= request.getBytes().length;
    }

    return request;
  }

  static synchronized void returnFileWriteRequest(DownloadDataMessage request) {
    int newSize = sSize + request.getBytes().length;
    // The limit is 1048576 bytes: with 1048000 already held, returning a 1024-byte message would
    // give 1049024, so that message is not kept.
    if (newSize > 1 * 1024 * 1024) {
      LogUtil.d(TAG, "message poll cached data size bigger than 1 MB!!!");
    } else {
      sSize = newSize;
      sCachedRequests.add(request);
    }
  }
}
