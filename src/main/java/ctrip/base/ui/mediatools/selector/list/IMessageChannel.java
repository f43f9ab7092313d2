/*
 * Callbacks the list pages use to read the widget's selection manager, empty state and config
 * flags, and to report item clicks and scroll direction back to the widget.
 */
package ctrip.base.ui.mediatools.selector.list;

import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorListItemClickModel;

interface IMessageChannel {
    SelectedMediaInfoListManager getSelectedMediaManager();

    CTMediaListSelectorEmptyState getEmptyState();

    void onMediaListItemClick(CTMediaSelectorListItemClickModel clickModel);

    boolean cancelLoadDefaultData();

    boolean isHideCheckBox();

    void onScrollDirectionChanged(boolean isScrollToEnd, boolean isScrollToUP);

    boolean isForbiddenScroll();
}
