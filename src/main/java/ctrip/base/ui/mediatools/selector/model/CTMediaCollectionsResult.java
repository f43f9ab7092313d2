/*
 * Stores the media list a query produced exactly as given, with no copying or checks, so a null or
 * shared list passes through unchanged.
 */
package ctrip.base.ui.mediatools.selector.model;

import java.util.List;

/**
 * The media a MediaStore query delivered.
 */
public class CTMediaCollectionsResult {
    private List<CTMediaSelectorMediaInfo> mediaInfoList;

    public List<CTMediaSelectorMediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<CTMediaSelectorMediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }
}
