/*
 * Builds and shows a dialog anchored to the bottom of the screen that lists navigation map choices
 * in a RecyclerView, optionally topped by a disclaimer line that includes the current app's label.
 * showDialog wraps the caller's listener, so any row tap first dismisses the dialog and then
 * forwards the tapped item together with the whole list. A row is either a map entry, when mapType
 * is set, possibly with a recommend suffix, or a cancel row, when mapType is null.
 * setTextViewStyle colours each row by dark mode, cancel state and the international-SDK flag, and
 * draws its background as a ripple over an outlined rectangle.
 */
package ctrip.android.map.navigation.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;
import ctrip.android.map.navigation.language.CTNavigationLanguageData;
import ctrip.android.map.navigation.language.CTNavigationLanguageManager;
import ctrip.android.map.navigation.model.NavigationDialogDataModel;
import ctrip.android.mapnavigation.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

/**
 * 选择导航地图弹窗
 */
public class NavigationMapDialogManager {

    /**
     * 显示弹窗
     *
     * @param activity   activity
     * @param dataModel  数据信息
     * @param onItemClickListener 选择回调
     */
    public static void showDialog(Activity activity, NavigationDialogDataModel dataModel,
                                  OnItemClickListener onItemClickListener) {
        // A null model or an empty list returns silently, so no dialog is created.
        if (dataModel == null || dataModel.mapList == null || dataModel.mapList.isEmpty()) {
            return;
        }
        // Declared final so the wrapping listener below can dismiss this exact dialog.
        final Dialog dialog = new Dialog(activity, R.style.CTMapNavigationDialogStyle);
        dialog.setContentView(createDialogContentView(activity, dataModel.mapList, dataModel.showDisclaimers
                , new OnItemClickListener() {
                    @Override
                    public void onItemClick(NavigationMapItemModel itemInfo, List<NavigationMapItemModel> allData) {
                        // If dismissing fails, the error is only logged and the caller's listener
                        // still receives the tap.
                        try {
                            // 关闭弹窗
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(itemInfo, allData);
                        }
                    }
                }), new ViewGroup.LayoutParams
                (MATCH_PARENT, WRAP_CONTENT));
        // Tapping outside or pressing back closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The dialog is shown only inside this branch, so without a window nothing appears.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.CTMapNavigationDialogAnimation);
            // The window spans the full width and wraps its content height, and sits at the bottom
            // because of the gravity set above.
            window.setLayout(MATCH_PARENT, WRAP_CONTENT);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建弹窗内容视图
     */
    private static View createDialogContentView(Activity activity, List<NavigationMapItemModel> dataList,
                                                boolean showDisclaimers,
                                                OnItemClickListener onItemClickListener) {
        @SuppressLint("InflateParams")
        View rootView = LayoutInflater.from(activity).inflate(R.layout.common_map_navigation_content_layout, null);
        TextView tipsTv = rootView.findViewById(R.id.map_top_tips_tv);
        View topSpaceView = rootView.findViewById(R.id.map_top_space_view);
        // Exactly one of the disclaimer text and the top spacer is visible, so the list never gets
        // both a gap and the text above it.
        if (showDisclaimers) {
            tipsTv.setVisibility(VISIBLE);
            topSpaceView.setVisibility(GONE);
            // The localized template receives the app label; if the lookup fails, an empty string
            // is inserted instead.
            tipsTv.setText(String.format(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getMapTipsTexData()),
                    getCurrentAppName()));
            CTNavigationExternalApiProvider.setTextAppearance(tipsTv, null);
            CTMapNavigationViewEAA.setTextSizeNum(tipsTv, 12);
        } else {
            tipsTv.setVisibility(GONE);
            topSpaceView.setVisibility(VISIBLE);
        }
        RecyclerView rv = rootView.findViewById(R.id.map_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Every row, including the last, gets a 10 dp gap below it; the other edges of outRect
        // stay 0.
        final int bottomSpace = DeviceUtil.getPixelFromDip(10);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = bottomSpace;
            }
        });
        rv.setAdapter(new MapListAdapter(dataList, onItemClickListener));
        // 暗黑模式
        if (CTNavigationExternalApiProvider.isDarkMode()) {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext()
                    , R.color.t_common_map_navigation_dialog_bg_color_dark));
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext()
                    , R.color.ct_common_map_navigation_dialog_bg_color));
        }
        return rootView;
    }


    /**
     * Keeps the list it is given, without copying it, and passes that same list back on every
     * click.
     */
    private static class MapListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final List<NavigationMapItemModel> mData;
        private final OnItemClickListener mOnItemClickListener;

        public MapListAdapter(List<NavigationMapItemModel> data, OnItemClickListener onItemClickListener) {
            mData = data;
            mOnItemClickListener = onItemClickListener;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_map_navigation_map_item_layout, parent, false);
            return new ItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Final so the click listener created below reports the item bound at this moment.
            final NavigationMapItemModel itemModel = mData.get(position);
            // A null mapType marks the cancel row, which shows the localized cancel text and uses
            // the cancel colours.
            if (itemModel.mapType != null) {
                String text = itemModel.mapType.getDisplayName();
                if (itemModel.showRecommend) {
                    // The recommend label is appended in full-width parentheses, so a display name
                    // X becomes "X（label）".
                    text += "（" + CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getRecommendTextData()) + "）";
                }
                holder.nameTv.setText(text);
                setTextViewStyle(holder.nameTv, false);
            } else {
                holder.nameTv.setText(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getCancelTextData()));
                setTextViewStyle(holder.nameTv, true);
            }
            // The size is set after setTextViewStyle, so it is the last size applied to the row.
            CTMapNavigationViewEAA.setTextSizeNum(holder.nameTv, 18f);
            // Each row, including the cancel row, is announced as a button.
            CTMapNavigationViewEAA.setViewAccessibilityButton(holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(itemModel, mData);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of throwing.
            return mData != null ? mData.size() : 0;
        }
    }

    /**
     * In dark mode, isInternational is ignored. In light mode, it chooses between two resource
     * sets for both the text colour and the stroke colour.
     */
    private static void setTextViewStyle(TextView contentTv, boolean isCancel) {
        CTNavigationExternalApiProvider.setTextAppearance(contentTv, null);
        boolean isInternational = CTNavigationExternalApiProvider.isInternationalSDK();
        int textColor;
        RippleDrawable bg;

        if (CTNavigationExternalApiProvider.isDarkMode()) {
            if (isCancel) {
                textColor = ContextCompat.getColor(contentTv.getContext(), R.color.t_common_map_navigation_item_cancel_text_color_dark);
                bg = createTripRippleTextBg(ContextCompat.getColor(contentTv.getContext(), R.color.t_common_map_navigation_item_cancel_bg_stroke_color_dark));
            } else {
                textColor = ContextCompat.getColor(contentTv.getContext(), R.color.t_common_map_navigation_item_text_color_dark);
                bg = createTripRippleTextBg(ContextCompat.getColor(contentTv.getContext(), R.color.t_common_map_navigation_item_bg_stroke_color_dark));
            }
        } else if (isCancel) {
            textColor = ContextCompat.getColor(contentTv.getContext(), isInternational ? R.color.t_common_map_navigation_item_cancel_text_color : R.color.common_map_navigation_item_cancel_text_color);
            bg = createTripRippleTextBg(ContextCompat.getColor(contentTv.getContext(), isInternational ? R.color.t_common_map_navigation_item_cancel_bg_stroke_color : R.color.common_map_navigation_item_cancel_bg_stroke_color));
        } else {
            textColor = ContextCompat.getColor(contentTv.getContext(), isInternational ? R.color.t_common_map_navigation_item_text_color : R.color.common_map_navigation_item_text_color);
            bg = createTripRippleTextBg(ContextCompat.getColor(contentTv.getContext(), isInternational ? R.color.t_common_map_navigation_item_bg_stroke_color : R.color.common_map_navigation_item_bg_stroke_color));
        }

        contentTv.setTextColor(textColor);
        contentTv.setBackground(bg);
    }

    /**
     * The ripple colour is read through the global FoundationContextHolder context rather than the
     * row's own context. The content layer is an outlined rectangle with a transparent fill, and
     * the mask is the same outline filled with the ripple colour, which limits the ripple to the
     * row's rectangle.
     */
    private static RippleDrawable createTripRippleTextBg(int strokeColor) {
        int rippleColor = ContextCompat.getColor(FoundationContextHolder.context
                , R.color.ct_common_map_navigation_item_btn_bg_ripple_color);
        return new RippleDrawable(
                ColorStateList.valueOf(rippleColor),
                createDrawable(strokeColor, Color.TRANSPARENT, 0),
                createDrawable(strokeColor, rippleColor, 0)
        );
    }

    /**
     * Every caller passes 0 as the radius, so the corners are square. The stroke is 0.5 dp,
     * converted to pixels.
     */
    private static Drawable createDrawable(int strokeColor, int fillColor, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(DeviceUtil.getPixelFromDip(0.5f), strokeColor);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * The app label is read from PackageManager. Any Throwable or a null label gives an empty
     * string, so the result is never null.
     */
    private static String getCurrentAppName() {
        String name = null;
        try {
            CharSequence appName = FoundationContextHolder.context.getPackageManager().getApplicationInfo(
                    FoundationContextHolder.context.getPackageName(),
                    PackageManager.GET_META_DATA).loadLabel(FoundationContextHolder.context.getPackageManager());
            if (appName != null) {
                name = appName.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Caches the name TextView so binding does not repeat the view lookup.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Receives the tapped item and the full list. For a cancel row, itemInfo has a null mapType.
     */
    public interface OnItemClickListener {
        void onItemClick(NavigationMapItemModel itemInfo, List<NavigationMapItemModel> allData);
    }
}
