/*
 * The video page of the media list. It plugs the VIDEO group type and a VideoQuery into
 * MediaListBasePageView and takes all other page behaviour from that base class.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.query.BaseQuery;
import ctrip.base.ui.mediatools.selector.query.VideoQuery;

public class VideoListPageView extends MediaListBasePageView {
    public VideoListPageView(Context context, IMessageChannel channel) {
        super(context, channel);
    }

    @Override
    protected CTMediaSelectorGroupType getGroupType() {
        return CTMediaSelectorGroupType.VIDEO;
    }

    @Override
    protected BaseQuery createQuery() {
        // A new VideoQuery is returned on each call, so no query state is shared between calls.
        return new VideoQuery();
    }
}
