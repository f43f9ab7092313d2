/*
 * Serializable, Proguard-kept container of browser settings: images, start position, business and
 * page ids, share and right custom image strings, and display flags that mirror the intent extras
 * PhotoViewDetailActivity reads.
 */
package ctrip.base.ui.gallery;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

@ProguardKeep
public class PhotoViewDetailOption implements Serializable {

	public ArrayList<ImageItem> images;
	public boolean hideDownload;
	public String businessCode;
	public int position;
	public CTVideoPlayerModel.DescribeStyleEnum describeStyle;
	public InvokFromPlatform platform;
	public Map logExtra;
	public boolean hideIndexIndicator;
	public String pageId;
	public String customPageId;
	public String videoId;
	public String shareDataListString;
	public String rightCustomImageArrayStringItem;
	/**
	 * Defaults to true, matching the activity's default for the share-button extra.
	 */
	public boolean needHideShareBtn = true;
	public boolean showPageControl;
	public boolean hideQR;
}
