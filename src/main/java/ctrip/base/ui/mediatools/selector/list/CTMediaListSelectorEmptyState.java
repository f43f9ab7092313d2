/*
 * Lets a caller supply the view shown when a media list is empty; a subclass builds it from
 * EmptyStateData, which describes permission, default-album and group-type context.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.view.View;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;

public abstract class CTMediaListSelectorEmptyState {
    public abstract View getEmptyStateView(EmptyStateData emptyStateData);

    public static final class EmptyStateData {
        //是否各专辑下均没有图集
        public boolean isAllMediaEmpty;
        //是否是默认的专辑：全部图片/所有视频
        public boolean isDefaultAlbum;
        // 是否有媒体权限
        public boolean hasMediaPermissions;
        // 分组类型
        public CTMediaSelectorGroupType groupType;
    }
}
