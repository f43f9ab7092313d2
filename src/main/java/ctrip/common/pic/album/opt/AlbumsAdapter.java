/*
 * Fills each row of an album list from a cursor. newView inflates the row layout, and bindView
 * turns the current cursor row into an Album, then writes its name, item count, a selected-count
 * hint and a cover thumbnail. The hint comes from a map given through setSelectorNums. That map is
 * keyed by the folder holding the album's cover image, and its value is how many images are picked
 * there. Covers go through the shared image loader with memory and disk caching, one placeholder
 * for every state, and a square resize.
 */
package ctrip.common.pic.album.opt;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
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

import java.util.Map;

public class AlbumsAdapter extends CursorAdapter {
    private Context mContext;
    private Map<String, Integer> selectorNums;

    public AlbumsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.mContext = context;
    }

    public AlbumsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Album.valueOf may give null, in which case nothing in the row is set.
        Album album = Album.valueOf(cursor);
        ImageView imageView = (ImageView) view.findViewById(R.id.album_cover);
        TextView albumNameTv = (TextView) view.findViewById(R.id.album_name);
        TextView albumCountTv = (TextView) view.findViewById(R.id.album_count);
        TextView selectHintTv = (TextView) view.findViewById(R.id.itinerary_album_select_hint);
        if (album != null) {
            albumCountTv.setText("" + album.getCount());
            albumNameTv.setText("" + album.getDisplayName());
            // The directory of the cover file is the map key: "/sdcard/DCIM/Camera/a.jpg" gives
            // "/sdcard/DCIM/Camera".
            String coverDir = album.getCoverPath().substring(0, album.getCoverPath().lastIndexOf("/"));
            // Without a map, the hint's visibility is left unchanged.
            if (this.selectorNums != null) {
                // The hint is shown only for a nonzero count and a nonzero album id.
                if (this.selectorNums.containsKey(coverDir) && this.selectorNums.get(coverDir).intValue() != 0 && album.getId() != 0) {
                    selectHintTv.setVisibility(View.VISIBLE);
                    // Shows the number of images picked in that folder.
                    selectHintTv.setText("已选" + String.valueOf(this.selectorNums.get(coverDir)) + "张");
                } else {
                    selectHintTv.setVisibility(View.GONE);
                }
            }
            // RGB_565 stores two bytes per pixel instead of four, and the resize asks for a square
            // a third of the screen width, e.g. 360 by 360 on a screen 1080 pixels wide.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.common_pic_loading_s);
            builder.showImageForEmptyUri(R.drawable.common_pic_loading_s);
            builder.showImageOnFail(R.drawable.common_pic_loading_s);
            builder.cacheInMemory(true).cacheOnDisk(true);
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            builder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
            // The listener comes from a helper and is cast to its concrete type, so its completion
            // scale type can match the CENTER_CROP used while loading.
            CtripImageLoadingListener ctripImageLoadingListener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
            ctripImageLoadingListener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
            CtripImageLoader.getInstance().displayImage(DestFileUtil.getImgUrl(album.getCoverPath()), imageView, builder.build(), (ctrip.business.imageloader.listener.DrawableLoadListener) ctripImageLoadingListener);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.common_gs_itinerary_album_item, viewGroup, false);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Only stored; rows pick up new counts the next time bindView runs, as nothing here refreshes
     * the list.
     */
    public void setSelectorNums(Map<String, Integer> selectorNums) {
        this.selectorNums = selectorNums;
    }
}
