/*
 * Shows or hides the album picker's creation-template strip and passes selection changes on to it.
 * The constructor hides the view when no template config is given. Otherwise it shows the view and
 * gives it the theme, config and listener. refreshTemplateSelectedView then hands each new
 * selection list straight to the view.
 */
package ctrip.business.pic.album.ui.creationtemplete;

import android.view.View;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.CreationTemplateConfig;
import ctrip.business.pic.album.model.ImageInfo;

import java.util.ArrayList;

public class PicSelectCreationTemplateViewManager {

    private PicSelectCreationTemplateSelectedView mCreationTemplateSelectedView;

    public PicSelectCreationTemplateViewManager(AlbumConfig.AlbumTheme albumTheme, CreationTemplateConfig creationTemplateConfig,
                                                PicSelectCreationTemplateSelectedView creationTemplateSelectedView,
                                                PicSelectCreationTemplateSelectedView.CreationTemplateSelectedViewEventListener selectedViewEventListener) {
        this.mCreationTemplateSelectedView = creationTemplateSelectedView;

        // A null config hides the view and returns before initConfig, but the field is already
        // assigned, so later refresh calls still reach the view.
        if(creationTemplateConfig == null) {
            creationTemplateSelectedView.setVisibility(View.GONE);
            return;
        } else {
            creationTemplateSelectedView.setVisibility(View.VISIBLE);
        }

        this.mCreationTemplateSelectedView.initConfig(albumTheme, creationTemplateConfig, selectedViewEventListener);
    }

    public void refreshTemplateSelectedView(ArrayList<ImageInfo> selectImageArray) {
        this.mCreationTemplateSelectedView.refreshDataList(selectImageArray);
    }

}
