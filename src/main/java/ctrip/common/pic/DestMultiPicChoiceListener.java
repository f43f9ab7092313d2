/*
 * Interface that a multi-picture chooser host implements. It supplies the selection limit, all and
 * selected images, the album ID and display name, and the picker fragment. It also handles the
 * done action and the title view clicks.
 */
package ctrip.common.pic;

import android.widget.TextView;

import ctrip.common.pic.support.BaseAlbumFragment;
import ctrip.common.pic.support.DestBasePicChoiceFragment;
import ctrip.common.pic.support.ImageInfo;

import java.util.ArrayList;

public interface DestMultiPicChoiceListener {

    public int getMaxPicNum();

    public ArrayList<ImageInfo> getImageContent();

    public ArrayList<ImageInfo> getSelectImgs();

    public int getAlbumId();

    public String getDisplayName();

    public BaseAlbumFragment getPickerFragment();

    public void haveDoneAction(TextView textView);

    /**
	 * view初始化监听
	 * 
	 * @param titleView
	 * @param parentActivityName
	 */
	public void initClickListener(DestBasePicChoiceFragment.TitleView titleView, String parentActivityName);

}
