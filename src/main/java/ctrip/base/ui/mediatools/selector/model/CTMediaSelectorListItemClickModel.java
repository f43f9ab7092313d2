package ctrip.base.ui.mediatools.selector.model;

import java.util.List;

/**
 * A tap on one item of a selector page: its position in the page's list, a copy of that list,
 * the page's group and the tapped item.
 */
public class CTMediaSelectorListItemClickModel {
    private final int position;
    private final List<CTMediaSelectorMediaInfo> mediaInfoList;
    private final CTMediaSelectorGroupType groupType;
    private CTMediaSelectorMediaInfo currentMediaInfo;

    public CTMediaSelectorListItemClickModel(int position, List<CTMediaSelectorMediaInfo> mediaInfoList, CTMediaSelectorGroupType groupType) {
        this.position = position;
        this.mediaInfoList = mediaInfoList;
        this.groupType = groupType;
    }

    public int getPosition() {
        return position;
    }

    public List<CTMediaSelectorMediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public CTMediaSelectorGroupType getGroupType() {
        return groupType;
    }

    public CTMediaSelectorMediaInfo getCurrentMediaInfo() {
        return currentMediaInfo;
    }

    public void setCurrentMediaInfo(CTMediaSelectorMediaInfo currentMediaInfo) {
        this.currentMediaInfo = currentMediaInfo;
    }
}
