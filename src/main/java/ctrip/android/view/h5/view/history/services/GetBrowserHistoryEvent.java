/*
 * Result event pairing a success flag with the browse-history response; the constructor sets both
 * public, mutable fields.
 */
package ctrip.android.view.h5.view.history.services;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class GetBrowserHistoryEvent {
  public boolean success;
  public GetBrowseHistory.GetBrowseHistoryResponse response;
  public GetBrowserHistoryEvent(boolean success, GetBrowseHistory.GetBrowseHistoryResponse response) {
    this.success = success;
    this.response = response;
  }
}
