/*
 * Receives the media loaded for the next page requested through loadNexPage.
 */
package ctrip.base.ui.mediatools.selector.listener;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;

import java.util.List;

public interface OnLoadNexPageDataListener {
    void onOnLoadNexPageDataComplete(List<CTMediaSelectorMediaInfo> newData);
}
