/*
 * Fills a list of photo albums, one row per AlbumInfo, showing its name, image count, a
 * selected-count hint and a cover picture. Rows are recycled through a ViewHolder kept as the row
 * view's tag. The cover is the album's first image loaded through CtripImageLoader. When the
 * album's image list is empty, GalleryHelper's thumbnail for the album id is used instead.
 */
package ctrip.common.pic.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.common.R;
import ctrip.common.pic.AsyncImageLoaderHelper;
import ctrip.common.pic.CtripImageLoadingListener;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.LinkedList;

public class AlbumAdapter extends BaseAdapter {


	/**
	 * Held by reference, so changes the caller makes to this list are what later rows show.
	 */
	private LinkedList<AlbumInfo> albums;
	private Context mContext;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_pic_loading_s)
			// 下载过程中显示
			.showImageForEmptyUri(R.drawable.common_pic_loading_s)
			// 空白图片显示
			.showImageOnFail(R.drawable.common_pic_loading_s)
			// 加载错误显示
			.setFadeDuration(0).cacheInMemory(true).cacheOnDisk(false)// 是否保存到本地文件
			.setBitmapConfig(Bitmap.Config.RGB_565).setScaleType(ImageView.ScaleType.CENTER_CROP).build();



	public AlbumAdapter(Context mContext, LinkedList<AlbumInfo> albums) {
		this.mContext = mContext;
		if(null != albums) {
			this.albums = albums;
		}
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an album's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated without a parent; the holder caches the four lookups so recycled rows skip
			// findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_gs_itinerary_album_item, null);

			holder = new ViewHolder();
			holder.mAlbumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			holder.mName = (TextView) convertView.findViewById(R.id.album_name);
			holder.mCount = (TextView) convertView.findViewById(R.id.album_count);
			holder.mHint = (TextView) convertView.findViewById(R.id.itinerary_album_select_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumInfo albuminfo = albums.get(position);
		holder.mCount.setText("" + albuminfo.mCount);

		// An album with an empty display name gets a fixed all-photos label.
		String name = TextUtils.isEmpty(albuminfo.displayName) ? "所有相片" : albuminfo.displayName;

		holder.mName.setText(name);

		// A count of zero hides the hint; a count of 3 shows "已选3张".
		if(albuminfo.selectNumber == 0) {
			holder.mHint.setVisibility(View.GONE);
		} else {
			holder.mHint.setVisibility(View.VISIBLE);
			holder.mHint.setText("已选" + albuminfo.selectNumber + "张");
		}


		// Albums with no loaded images fall back to a thumbnail fetched by album id.
		if(albuminfo.images.size() <= 0) {
			holder.mAlbumCover.setImageBitmap(GalleryHelper.getThumbImage(mContext, albuminfo.id));

		} else {

			ImageInfo first = albuminfo.images.get(0);

			String path = first.allPath;
			// The thumbnail path wins over the full path whenever it is non-empty.
			if (!StringUtil.emptyOrNull(first.thumbPath))
				path = first.thumbPath;
			final ImageView albumCover = holder.mAlbumCover;
			// FIT_XY applies while loading; the listener switches the view to CENTER_CROP once
			// loading completes.
			albumCover.setScaleType(ImageView.ScaleType.FIT_XY);

			// This tag is on the ImageView itself, separate from the ViewHolder tag on the row
			// view.
			albumCover.setTag(first.path);

			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.showImageOnLoading(R.drawable.common_pic_loading_s);
			optionsBuilder.showImageForEmptyUri(R.drawable.common_pic_loading_s);
			optionsBuilder.showImageOnFail(R.drawable.common_pic_loading_s);
			optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
			optionsBuilder.setBitmapConfig(Bitmap.Config.RGB_565);
			optionsBuilder.setScaleType(ImageView.ScaleType.CENTER_CROP);
			optionsBuilder.setFadeDuration(0);
			// Decodes to a square one third of the screen width; a 1080 px wide screen gives 360
			// by 360.
			optionsBuilder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
			CtripImageLoadingListener imageLoadingListener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
			imageLoadingListener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);

			CtripImageLoader.getInstance().displayImage(DestFileUtil.getImgUrl(path), albumCover, optionsBuilder.build() ,(ctrip.business.imageloader.listener.DrawableLoadListener) imageLoadingListener);

		}



		return convertView;

	}

	/**
	 * Per-row view references, created once for each inflated row and reused when it is recycled.
	 */
	class ViewHolder {
		ImageView mAlbumCover;
		TextView mName;
		TextView mCount;
		TextView mHint;
	}
}
