/*
 * Media list page for the ALL group: the base page view supplies the behaviour, and this subclass
 * only names its group type and uses an AllQuery as its data source.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.content.Context;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.query.AllQuery;
import ctrip.base.ui.mediatools.selector.query.BaseQuery;

public class AllMediaListPageView extends MediaListBasePageView {
    public AllMediaListPageView(Context context, IMessageChannel messageChannel) {
        super(context, messageChannel);
    }

    @Override
    protected CTMediaSelectorGroupType getGroupType() {
        return CTMediaSelectorGroupType.ALL;
    }

    @Override
    protected BaseQuery createQuery() {
        return new AllQuery();
    }

}
