/*
 * Gathers screen measurements for the gallery's open and close transitions: where a thumbnail sits
 * on screen, the full display height, and the navigation bar height.
 */
package ctrip.common.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class GalleryUtil {
	
	/**
	 * Null arguments yield a default ThumbImgPosition instead of an exception.
	 */
	public static ThumbImgPosition getThumbImgPosition(View imgView, ImageItem imageItem) {
		if (imgView == null || imageItem == null) {
			return new ThumbImgPosition();
		}
		
		int[] location = new int[2];
		imgView.getLocationOnScreen(location);
		Bitmap bitmap = null ;
		// Reads the small image only from the loader's memory cache; if it is absent or smallUrl
		// is empty, both real sizes stay 0.
		if (StringUtil.isNotEmpty(imageItem.smallUrl)) {
			bitmap = CtripImageLoader.getInstance().getBitmapFromCache(imageItem.smallUrl);
		}
		int imageWidth = 0 ;
		int imageHeight = 0 ;
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}

		ThumbImgPosition thumbpos = new ThumbImgPosition();
		thumbpos.leftX = location[0];
		thumbpos.leftY = location[1];
		thumbpos.widght = imgView.getWidth();
		thumbpos.height = imgView.getHeight();
		thumbpos.relHeight = imageHeight;
		thumbpos.relwidght = imageWidth;
		return thumbpos;
	}

	public static int getRealScreenHeight(Activity activity) {
		try {
			Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// getRealMetrics includes the system bars; on any failure the fallback is the device
			// util's screen height.
			display.getRealMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		} catch (Exception e) {
			LogUtil.e("GalleryUtil", "getRealScreenHeight exe" + e.getMessage(), e);
			return DeviceUtil.getScreenHeight();
		}
	}
	
	private static boolean isNavigationBarShow(Activity activity) {
		Display dis = activity.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		Point showSize = new Point();
		dis.getSize(outSize);
		dis.getRealSize(showSize);
		int realHeight = showSize.y;
		int showHeight = outSize.y;
		// The app area is shorter than the real display when a navigation bar takes space, for
		// example 2214 against 2340 pixels.
		if (realHeight != showHeight) {
			return true;
		} else {
			return false;
		}
	}
	

	public static int getNavigationBarHeight(Activity activity) {
		try {
			if (!isNavigationBarShow(activity)) {
				return 0;
			} else {
				Resources resources = activity.getResources();
				// If the dimen is not found, getIdentifier returns 0 and the size lookup throws;
				// the catch then makes the method return 0.
				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				int height = resources.getDimensionPixelSize(resourceId);
				return height;
			}
		} catch (Exception e) {
			LogUtil.e("GalleryUtil", "getNavigationBarHeight exe" + e.getMessage(), e);
		}
		return 0;
	}
}
