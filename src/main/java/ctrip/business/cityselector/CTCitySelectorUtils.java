/*
 * Static helpers shared by the city selector screens: dp conversion, city identity checks,
 * logging, keyboard and status bar handling, image options, text styling, and opening and closing
 * the second page fragment. openExtraPage and closeSecondFragment pair through the same fragment
 * tag. Each map from getLogMap carries the static sCurrentBizType under "biztype".
 */
package ctrip.business.cityselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.cityselector.R;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.LocationStatus;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTCitySelectorUtils {
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 32dp gives
     * 88.0 + 0.5 = 88.5, truncated to 88, and 42dp gives 115.5 + 0.5 = 116.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Int overload with the same rounding; int arguments such as 32 resolve here.
     */
    public static int dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Two cities match when geo category id and global id are both equal. A null on either side,
     * including both null, gives false.
     */
    public static boolean isEquals(CTCitySelectorCityModel left, CTCitySelectorCityModel right) {
        return left != null && right != null
                && left.getGeoCategoryId() == right.getGeoCategoryId()
                && left.getGlobalId() == right.getGlobalId();
    }

    //调用该方法，可以完全避免越界导致的崩溃堆栈问题。
    static String getStringFromList(List<String> list, int index) {
        // Any exception, such as a null list or an out-of-range index, yields an empty string.
        try {
            return list.get(index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Biz type copied into each log map by getLogMap; it is put even when still null.
     */
    static String sCurrentBizType;

    public static void logError(Map<String, Object> map) {
        UBTLogUtil.logDevTrace("ct_city_selector_error", map);
    }

    public static Map<String, Object> getLogMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", sCurrentBizType);
        return map;
    }

    public static void hideKeyboard(View view) {
        if (null == view) {
            return;
        }
        // The keyboard is hidden only when the input method manager exists and reports active,
        // using the given view's window token.
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager && manager.isActive()) {
            //隐藏键盘
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void closeSecondFragment(View triggerView, FragmentManager fragmentManager) {
        CTCitySelectorUtils.hideKeyboard(triggerView);
        // Removes the fragment that openExtraPage added under the same tag.
        CtripFragmentExchangeController.removeFragment(fragmentManager, "SECOND_PAGE_TAG");
    }

    public static void openExtraPage(Fragment fragment, FragmentActivity targetActivity, int source) {
        if (targetActivity != null) {
            FragmentTransaction ft = targetActivity.getSupportFragmentManager().beginTransaction();
            // Source 1 uses the common fragment transitions. Any other source uses the second page
            // animations for both push and pop.
            if (source == 1) {
                ft.setCustomAnimations(R.anim.common_anim_fragment_in,
                        R.anim.common_anim_fragment_out,
                        R.anim.common_anim_fragment_close_in,
                        R.anim.common_anim_fragment_close_out);
            } else {
                ft.setCustomAnimations(R.anim.city_selector_second_page_in,
                        R.anim.city_selector_second_page_out,
                        R.anim.city_selector_second_page_in,
                        R.anim.city_selector_second_page_out);
            }
            ft.add(android.R.id.content, fragment, "SECOND_PAGE_TAG");
            ft.addToBackStack("SECOND_PAGE_TAG");
            // commitAllowingStateLoss does not throw if the activity state is already saved, at
            // the cost that the transaction may be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    public static <T> T createFragment(Class<T> cls) {
        try {
            // Needs an accessible no-argument constructor. Reflection failures return null, so
            // callers check the result.
            return cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
    }
    public static void setStatusBar(View placeHolderView, Activity attachActivity) {
        //size the status bar placeholder view.
        ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
        // Sizes the placeholder to the status bar height so page content starts below it.
        layoutParams.height = CtripStatusBarUtil.getStatusBarHeight(attachActivity);
        placeHolderView.setLayoutParams(layoutParams);
        //set transparent or default.
        boolean isTransparent = CtripStatusBarUtil.isTransparentStatusBarSupported();
        // With a transparent status bar the placeholder is white and the bar switches to light
        // mode; otherwise the placeholder is gray.
        if (isTransparent) {
            placeHolderView.setBackgroundColor(Color.WHITE);
            CtripStatusBarUtil.setStatusBarLightMode(attachActivity, true);
        } else {
            placeHolderView.setBackgroundColor(Color.GRAY);
        }
    }

    public static DisplayImageOptions getImageLoadingOptions() {
        // A 4dp corner radius converted to pixels. One drawable serves the loading, failure and
        // empty-URI states.
        int itemWidth = DeviceUtil.getPixelFromDip(4);
        RoundParams mParams = new RoundParams(itemWidth, 0, TypedValue.COMPLEX_UNIT_PX);

        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_city_selector_image_loading_bg)
                .showImageOnFail(R.drawable.common_city_selector_image_loading_bg)
                .showImageForEmptyUri(R.drawable.common_city_selector_image_loading_bg)
                .setRoundParams(mParams).setScaleType(ImageView.ScaleType.CENTER_CROP)
                .cacheInMemory(true).cacheOnDisk(true)
                .setTapToRetryEnabled(false)
                .build();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize returns the full display size, including areas taken by system bars.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static void setTextOrGone(TextView titleView, String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public static void setBold(TextView textView, boolean isBold) {
        TextPaint paint = textView.getPaint();
        if (isBold) {
            // Simulates bold by stroking glyph outlines with width 1; the typeface itself is
            // unchanged.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
    }

    public static boolean isLocationType(CTCitySelectorAnchorModel.Type type) {
        return type == CTCitySelectorAnchorModel.Type.SectionUserLocationBig
                || type == CTCitySelectorAnchorModel.Type.SectionUserLocationSmall
                || type == CTCitySelectorAnchorModel.Type.SectionUserLocationSmallTwoLine;
    }

    public static void setViewCorners(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clipping is switched on when the outline is computed. The rectangle uses the
                // view's current width and height, so the rounding follows resizes.
                view.setClipToOutline(true);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    public static boolean isLocationSucess(LocationStatus status) {
        // equals is called on the constant, so a null status returns false rather than throwing.
        return LocationStatus.SUCCESS.equals(status);
    }

}
