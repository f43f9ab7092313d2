/*
 * Builds DisplayImageOptions presets for the image loader that differ in placeholder drawables,
 * memory and disk caching, and bitmap pixel format.
 */
package ctrip.common.pic;

import android.graphics.Bitmap;

import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.common.R;

public class AsyncImageLoaderHelper {

	public static DisplayImageOptions getCtripDispalyImageOption() {
		// Uses the small loading drawable for the loading, empty-URI and failure states alike.
		return getCtripDispalyImageOption(R.drawable.common_pic_loading_s);
	}

	public static DisplayImageOptions getCtripDispalyImageOption(int loadingImgResourceId) {
		// One resource ID serves all three states; ARGB_8888 stores four bytes per pixel, so a
		// 100x100 bitmap takes 40,000 bytes.
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingImgResourceId)
				.showImageForEmptyUri(loadingImgResourceId)
				.showImageOnFail(loadingImgResourceId).cacheInMemory(true)
				.cacheOnDisk(true).setBitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	public static DisplayImageOptions getCtripDisplayLargeImageOption() {

		// Unlike the small presets, each state here has its own large drawable, and no bitmap
		// config is set, which leaves the builder's default.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_pic_loading_l)
				.showImageForEmptyUri(R.drawable.common_pic_no_image_l)
				.showImageOnFail(R.drawable.common_pic_load_fail_l).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public static DrawableLoadListener getCtripImageLoadingListener() {
		return new CtripImageLoadingListener();
	}

	public static DisplayImageOptions getCtripDisplayImageOptionWithOutDisc() {

		// Caches in memory only; RGB_565 uses two bytes per pixel, which halves the 100x100
		// example to 20,000 bytes.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_pic_loading_s)
				.showImageForEmptyUri(R.drawable.common_pic_loading_s)
				.showImageOnFail(R.drawable.common_pic_loading_s).cacheInMemory(true)
				.cacheOnDisk(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public static DisplayImageOptions getCtripDisplayImageOptionWithOutMemory() {

		// Disk caching is off here as well, not only memory caching.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_pic_loading_s)
				.showImageForEmptyUri(R.drawable.common_pic_loading_s)
				.showImageOnFail(R.drawable.common_pic_loading_s).cacheInMemory(false)
				.cacheOnDisk(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
