/*
 * Holds the CTMediaSelectorGroupType of one page item; the constructor sets it, setType can
 * replace it later, and nothing here rejects null.
 */
package ctrip.base.ui.mediatools.selector.list;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;

class PageItemModel {
    private CTMediaSelectorGroupType type;

    public PageItemModel(CTMediaSelectorGroupType type) {
        this.type = type;
    }

    public CTMediaSelectorGroupType getType() {
        return type;
    }

    public void setType(CTMediaSelectorGroupType type) {
        this.type = type;
    }
}
