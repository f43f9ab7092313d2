/*
 * Image page of the selector: it passes the context and message channel to MediaListBasePageView
 * and fills in its two hooks, reporting the IMAGE group type and returning a new ImageQuery on
 * every createQuery call.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;

import androidx.annotation.NonNull;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.query.BaseQuery;
import ctrip.base.ui.mediatools.selector.query.ImageQuery;

public class ImageListPageView extends MediaListBasePageView {

    public ImageListPageView(@NonNull Context context, IMessageChannel messageChannel) {
        super(context, messageChannel);
    }

    @Override
    protected CTMediaSelectorGroupType getGroupType() {
        return CTMediaSelectorGroupType.IMAGE;
    }

    @Override
    protected BaseQuery createQuery() {
        return new ImageQuery();
    }
}
