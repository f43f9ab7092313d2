/*
 * Fills a marker container with one image view. It shows the bitmap named by the model's icon name
 * and sizes it either from an explicit size in dips or from the bitmap's own pixel size divided by
 * a factor taken from the icon name.
 */
package ctrip.android.map.markers;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * 仅显示一个图片
 */
public class CtripMapCardPopImageViewAdapter extends CtripMapMarkerViewBaseAdapter {

    public static void create(CtripMapMarkerModel model, ViewGroup contentView){
        new CtripMapCardPopImageViewAdapter(model, contentView);
    }

    public CtripMapCardPopImageViewAdapter(CtripMapMarkerModel markerModel, ViewGroup contentView) {
        super(markerModel, contentView);
    }

    @Override
    public void onCreateView() {
        // Because the layout is attached to mRootView (true), inflate returns mRootView itself, so
        // the lookup below searches the whole container.
        View rootView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.cmap_marker_card_pop_image_view, mRootView, true);
        ImageView popImageIv = (ImageView) rootView.findViewById(R.id.popimage_iv);
        //图片设置
        String iconName = mMarkerModel.mIconName;
        Bitmap bitmap = getBitmapFromIconName(iconName);
        popImageIv.setImageBitmap(bitmap);

        // -1 means no size was chosen; the view then keeps the layout's own width and height.
        int pivDpiWidth = -1;
        int pivDpiHeight = -1;
        //宽高设置
        if(mMarkerModel.customMarkerWidth != -1.0F && mMarkerModel.customMarkerHeight != -1.0F){
            pivDpiWidth = DeviceUtil.getPixelFromDip(mMarkerModel.customMarkerWidth);
            pivDpiHeight = DeviceUtil.getPixelFromDip(mMarkerModel.customMarkerHeight);
        }else{
            // Example: a 90x60 bitmap with a factor of 3 gives 30x20 dips, then converted to
            // pixels. A factor of 0 or less, or a missing bitmap, leaves both values at -1.
            int multipleConst = CMDispalyViewUtil.getMultipleByIconName(iconName);
            if(multipleConst > 0 && bitmap != null){
                pivDpiWidth = DeviceUtil.getPixelFromDip(bitmap.getWidth()/(float) multipleConst);
                pivDpiHeight = DeviceUtil.getPixelFromDip(bitmap.getHeight()/(float) multipleConst);
            }
        }
        // Both sizes must be set, so a half-computed size never reaches the layout params.
        if(pivDpiWidth >= 0 && pivDpiHeight >= 0){
            ViewGroup.LayoutParams layoutParams = popImageIv.getLayoutParams();
            layoutParams.width = pivDpiWidth;
            layoutParams.height = pivDpiHeight;
            popImageIv.setLayoutParams(layoutParams);
        }
    }
}
