/*
 * Static entry points and shared state for the image gallery. The show methods pack an ImageItem
 * list and position extras into intents, either for the grid page (GalleryActivity) or for the
 * detail page (GalleryDetailActivity). They set isShowGallaryFromLargeImage to true for the detail
 * page and to false for the grid page. Share data, the share listener and the business code sit in
 * static fields that outlive any one page, and GalleryActivity resets them to null when it is
 * destroyed. The other helpers parse JSON into ImageItem lists, group images by category, log
 * events tagged with the business code, and read or undo EXIF rotation.
 */
package ctrip.common.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import ctrip.business.share.CTShare;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片画廊
 *
 * 多个图像预览功能
 *
 */
public class Gallery {
    /** 设置扩展数据 */
    public static final String GALLERY_DETAIL_OPTION = "GalleryDetailOption";

    /** 不能传递Json数组中的数据类型必须为ImageItem */
    public static final String GALLERY_IMAGES = "gallery_images";
    /** 传递图片的宽/高比例 */
    public static final String GALLERY_WH_PROPORTION = "GALLERY_WH_PROPORTION";
    /** 原生跳转大图时当前图片的索引 */
    public static final String GALLERY_INDEX = "gallery_index";
    /** 原生跳转分类图页面记录滚动大小 */
    public static final String GALLERY_SCROLLX = "gallery_scrollx";
    /** 原生跳转分类图页面记录点击的分类信息 */
    public static final String GALLERY_CATEGORY_INDEX = "gallery_category_index";
    /** 大图页面隐藏下载按钮 ，默认值为false*/
    public static final String GALLERY_HIDE_DOWNLOAD = "gallery_hide_download";
    /** 全屏分享 */
    public static JSONArray hybridShareDataList;
    /** 埋点使用的业务代码 */
    public static String galleryBusinessCode;
    /** 是否从大图页面打开 */
    public static boolean isShowGallaryFromLargeImage = false;

    /**
     * 原生分享数据源监听
     */
    public static CTShare.CTShareDataSourceListener nativeShareDataSourceListener;


    /**
     * 显示大图底部停留在最后的提示类型
     */

    public static final int SHOW_END_TIPS_TYPE_END_DISMISS = 1;

    public static final int SHOW_END_TIPS_TYPE_END_BACK = 2;




    /**
     * 展示大图的事件(注意不要交叉使用)
     * @param context
     */
    public static void showLargeImages(Context context, ArrayList<ImageItem> images, int index) {
        Intent intent = new Intent(context, GalleryDetailActivity.class);
        intent.putExtra(GALLERY_IMAGES, images);
        intent.putExtra(GALLERY_INDEX, index);
        isShowGallaryFromLargeImage = true;
        context.startActivity(intent);
    }

    /**
     * 展示大图的事件(注意不要交叉使用)
     * @param context
     */
    public static void showLargeImages(Context context, ArrayList<ImageItem> images, int index, int scrollX, int categoryIndex) {
        // Launched for result with request code 0, so context must be an Activity. The scroll and
        // category extras let the caller restore its tab bar in onActivityResult.
        Intent intent = new Intent(context, GalleryDetailActivity.class);
        intent.putExtra(GALLERY_IMAGES, images);
        intent.putExtra(GALLERY_INDEX, index);
        intent.putExtra(GALLERY_SCROLLX, scrollX);
        intent.putExtra(GALLERY_CATEGORY_INDEX, categoryIndex);
        // GalleryActivity sets this back to false right after calling this variant from its grid.
        isShowGallaryFromLargeImage = true;
        ((Activity)context).startActivityForResult(intent,0);
    }

    /**
     * 将Json数组字符串解析为ImageItem列表
     * @param json
     * @return
     */
    protected static ArrayList<ImageItem> jsonArrayToArrayList(String json) {
        // Never returns null. Invalid JSON yields an empty list, and a bad element stops the loop
        // while keeping the items added before it.
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                images.add(new ImageItem(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * logCode接口
     * @param logCode
     */
    public static void logCode(String logCode) {
        HashMap<String, Object> tags = new HashMap<String, Object>();
        // galleryBusinessCode may still be null here, in which case the tag carries a null value.
        tags.put("businessCode", galleryBusinessCode);
        CtripActionLogUtil.logCode(logCode, tags);
    }
    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees. Normal, missing, flipped or transposed
            // orientations all leave 0, and so does a file that cannot be read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /**
     * 把图片旋转为正的方向
     *
     * @param bm
     * @param degrees
     * @return
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int degrees) {
        Matrix matrix = new Matrix();
        // The rotation is around the center, and createBitmap sizes the output to the rotated
        // bounds, so 90 degrees turns a 400x300 bitmap into a 300x400 one.
        matrix.setRotate(degrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        try {
            Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bm1;
        } catch (OutOfMemoryError ex) {
        }
        // Reached only when allocating the rotated copy runs out of memory, so callers must handle
        // a null result.
        return null;
    }

    /**
     * 打开详情的接口
     * @param context
     * @param images
     * @param wh
     */
    public static void showSmallImages(Context context, ArrayList<ImageItem> images, double wh) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GALLERY_IMAGES, images);
        intent.putExtra(GALLERY_WH_PROPORTION, wh);
        // NEW_TASK allows a context that is not an Activity, such as the application context, to
        // start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isShowGallaryFromLargeImage = false;
        context.startActivity(intent);
    }
    /**
     * 打开详情的接口
     * @param context
     * @param images
     */
    public static void showSmallImages(Context context, ArrayList<ImageItem> images) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GALLERY_IMAGES, images);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isShowGallaryFromLargeImage = false;
        context.startActivity(intent);
    }


    /**
     *展示和关闭addView时代理类
     */
    public interface OnClickImageAlbumBtn{
        void onclick();
    }

    /**
     * 展示和关闭addView时代理类
     */
    public static OnClickImageAlbumBtn onClickImageAlbumBtn = null;

    /**
     * 图片从addView上放大出来
     * @param context
     * @param view
     * @param images
     */
    public static void showLargeImageByView(final Context context, View view, final ArrayList<ImageItem> images){

    }


    /**
     * Groups images by category while keeping first-appearance order. For images tagged A, B, A,
     * the list gains A then B, and the map holds two items under A and one under B. Images with a
     * null or empty category are skipped. The categorys list is appended to, not cleared, so a
     * caller can seed it first, as GalleryActivity does with its all-images entry. A name enters
     * the list only when its map entry is first created.
     */
    protected static void parseModle(ArrayList<ImageItem> images, ArrayList<String> categorys, HashMap<String, ArrayList<ImageItem>> hashMap) {
        // 构造分类 顺序和ArrayList中的一样
        for (ImageItem image : images) {
            String category = image.category;
            if (StringUtil.emptyOrNull(category)) {
                continue;
            }
            ArrayList<ImageItem> list = hashMap.get(category);
            if (list == null) {
                list = new ArrayList<ImageItem>();
                hashMap.put(category, list);
                categorys.add(category);
            }
            list.add(image);
        }
    }

    protected static void parseStorageModle(ArrayList<ImageItem> images, ArrayList<String> categorys, HashMap<String, ArrayList<ImageItem>> hashMap){
    }
}
