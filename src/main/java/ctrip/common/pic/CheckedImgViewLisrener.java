/*
 * Interface through which a checkable image, which is not itself a View, reports its position, its
 * host multi-picture fragment, its view, its image counts and limit, and the selected and full
 * image lists.
 */
package ctrip.common.pic;

import android.view.View;

import ctrip.common.pic.support.DestMultiPicChoiceFragment;
import ctrip.common.pic.support.ImageInfo;

import java.util.ArrayList;

/**
 * 
 * imageview非View的扩展
 * 
 *
 */
public interface CheckedImgViewLisrener {

	public int getImagePosition();

    public DestMultiPicChoiceFragment getMultiPicFragment();

    public View getView();

    public int getImageCount();

	public int getMaxPicNum();
	
	public ArrayList<ImageInfo> getSelectImages();

	public ArrayList<ImageInfo> getImages();
}
