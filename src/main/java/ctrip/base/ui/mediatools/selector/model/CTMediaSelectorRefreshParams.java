package ctrip.base.ui.mediatools.selector.model;

import java.util.List;

/**
 * The media the host now holds as selected; the selector pages mark them again.
 */
public class CTMediaSelectorRefreshParams {
    private List<CTMediaSelectorMediaInfo> mediaInfoList;

    public List<CTMediaSelectorMediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<CTMediaSelectorMediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }
}
