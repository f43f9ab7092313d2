/*
 * Static helpers for the side tool box. They provide a null-safe emptiness check, storage of the
 * default tab key in shared preferences, and conversion of history and favorite records into
 * detail and list models with a formatted price. They also crop a screenshot of an activity window
 * and blur a bitmap with RenderScript. The converters stamp each model's tab with "history" or
 * "favorite", the same keys the dialog controller compares when deleting.
 */
package ctrip.base.ui.sidetoolbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductDetailModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductFavoriteModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductHistoryModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductListModel;
import ctrip.foundation.sp.SharedPreferenceUtil;

import java.util.Collection;

public class CTSideToolBoxUtils {
    /**
     * Preference key for the default tab. getDefaultTab returns "" when nothing has been stored.
     */
    private static final String CACHE_KEY = "side_tool_box_tab";
    public static String sBizType;

    /**
     * A null collection counts as empty, so callers can pass lists straight from callbacks.
     */
    public static boolean isNotEmpty(Collection collection) {
        return !(collection == null || collection.isEmpty());
    }

    public static String getDefaultTab() {
        return SharedPreferenceUtil.getString(CACHE_KEY, "");
    }

    public static void setDefaultTab(String key) {
        SharedPreferenceUtil.putString(CACHE_KEY, key);
    }

    /**
     * The detail model takes the history's pic and a formatted price. historyToList instead takes
     * icon, subTitle and summary and sets no price.
     */
    public static CTSideToolBoxProductDetailModel historyToDetail(CTSideToolBoxProductHistoryModel history) {
        CTSideToolBoxProductDetailModel item = new CTSideToolBoxProductDetailModel();
        item.id = history.indexKey;
        item.title = history.title;
        item.tag = history.productTag;
        item.imgUrl = history.pic;
        item.jmpUrl = history.urlForApp;
        item.productId = history.productId;
        item.type = history.type;
        item.price = getPrice(history.currencySymbol, history.price, history.priceUnit);
        // Must equal the key the dialog controller checks in onDeleteClick, or deleting this item
        // sends no request.
        item.tab = "history";
        return item;
    }

    public static CTSideToolBoxProductListModel historyToList(CTSideToolBoxProductHistoryModel history) {
        CTSideToolBoxProductListModel item = new CTSideToolBoxProductListModel();
        item.id = history.indexKey;
        item.title = history.title;
        item.tag = history.productTag;
        item.imgUrl = history.icon;
        item.jmpUrl = history.urlForApp;
        item.startCity = history.subTitle;
        item.dateRange = history.summary;
        item.productId = history.productId;
        item.type = history.type;
        item.tab = "history";
        return item;
    }

    /**
     * Same mapping for favorites: the id comes from farvoriteId and the price from sign, price and
     * priceUnit.
     */
    public static CTSideToolBoxProductDetailModel favoriteToDetail(CTSideToolBoxProductFavoriteModel favorite) {
        CTSideToolBoxProductDetailModel item = new CTSideToolBoxProductDetailModel();
        item.id = favorite.farvoriteId;
        item.title = favorite.title;
        item.tag = favorite.productTag;
        item.imgUrl = favorite.imgUrl;
        item.jmpUrl = favorite.jumpUrl;
        item.productId = favorite.productId;
        item.type = favorite.productType;
        item.price = getPrice(favorite.sign, favorite.price, favorite.priceUnit);
        item.tab = "favorite";
        return item;
    }

    /**
     * List form of a favorite: subTitle becomes startCity, summaryDate becomes dateRange, and no
     * price is set.
     */
    public static CTSideToolBoxProductListModel favoriteToList(CTSideToolBoxProductFavoriteModel favorite) {
        CTSideToolBoxProductListModel item = new CTSideToolBoxProductListModel();
        item.id = favorite.farvoriteId;
        item.title = favorite.title;
        item.tag = favorite.productTag;
        item.imgUrl = favorite.imgUrl;
        item.jmpUrl = favorite.jumpUrl;
        item.startCity = favorite.subTitle;
        item.dateRange = favorite.summaryDate;
        item.type = favorite.productType;
        item.productId = favorite.productId;
        item.tab = "favorite";
        return item;
    }

    /**
     * Builds sign + whole-number price + unit and colours only the sign and number. Example: "$",
     * 128.6 and "/night" give "$128/night" with "$128" coloured. A price of 0.7 truncates to 0 and
     * yields an empty span.
     */
    private static SpannableString getPrice(String sign, Double price, String priceUnit) {
        SpannableString price1 = new SpannableString("");
        if (price == null || price.intValue() <= 0) { // 整型价格为零不显示价格
            return price1;
        }
        if (priceUnit == null)
            priceUnit = ""; // 价格单位为空置为空字符串
        if (sign == null)
            sign = ""; // 币种符号为空置为空字符串
        String priceStr = sign + (price.intValue()); // 币种符号 + 整型价格
        price1 = new SpannableString(priceStr + priceUnit); // 价格 = 币种符号 + 整型价格 + 价格单位
        price1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置‘价格’颜色
        return price1;
    }

    /**
     * Crops the window's drawing cache starting at y = titleHeight with height saveBmHeight. For
     * example, 100 and 1000 take rows 100–1099, so the decor view must be at least 1100 px tall
     * or createBitmap throws. Returns null if the activity is null or no cache is produced.
     */
    public static Bitmap shotActivity(Activity activity, int titleHeight, int saveBmHeight) {
        if (activity == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        // The previous drawing-cache flag is saved so it can be restored after the crop.
        boolean haveCatch = decorView.isDrawingCacheEnabled();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        // The crop spans the full measured width and starts below the title height, so titleHeight
        // plus saveBmHeight must fit within the cached bitmap's height.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, titleHeight, decorView.getMeasuredWidth(), saveBmHeight);
        decorView.setDrawingCacheEnabled(haveCatch);
        decorView.destroyDrawingCache();
        return bmp;
    }



    /**
     * 高斯模糊
     *
     * @param context 上下文对象
     * @param bitmap  需要模糊的图片
     * @param radius  模糊半径
     * @return 模糊处理后的图片
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (context == null || bitmap == null) {
            return null;
        }

        // A RenderScript context is created on each call and released by rs.destroy() below.
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);

        // The blur uses the input allocation's element, so the output allocation created from the
        // input's type matches it.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25 and throws for values outside
        // that range.
        scriptIntrinsicBlur.setRadius(radius);
        Allocation output = Allocation.createTyped(rs, input.getType());
        scriptIntrinsicBlur.forEach(output);
        // The blurred pixels are copied back into the bitmap passed in, so the caller's bitmap is
        // changed and the same object is returned.
        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

}
