/*
 * Callback fired when a history entry is clicked.
 */
package ctrip.android.view.h5.view.history;

import ctrip.android.view.h5.view.history.services.HistoryInfo;

public interface HistoryInfoListener {
  void onHistoryInfoClicked(HistoryInfo info);
}
