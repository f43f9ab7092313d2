/*
 * An abstract base fragment for media lists. Subclasses must handle media permission results, set
 * a bottom margin for the list, report whether an empty state is showing, and provide the
 * permissions, permission tip, base log map and add-more button.
 */
package ctrip.business.pic.album.ui;

import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.widget.CTMediaPermissionTip;
import ctrip.business.pic.album.ui.base.AlbumBaseFragment;
import ctrip.business.pic.album.widget.PicSelectAddMoreButtonWidget;

import java.util.Map;

public abstract class SelectMediaListFragment extends AlbumBaseFragment {

    public abstract void onMediaPermissionResult(CTMediaToolsPermissionsUtilV2.PermissionStatus permissionStatus);

    public abstract void setListContentMarginBottom(int bottomMarginPx);

    public abstract boolean isShowingEmptyStateWidget();

    public abstract String[] getPickerPermission();

    public abstract CTMediaPermissionTip getMediaPermissionTip();

    public abstract Map<String, Object> getLogBaseMap();

    public abstract PicSelectAddMoreButtonWidget getPicSelectAddMoreButtonWidget();
}
