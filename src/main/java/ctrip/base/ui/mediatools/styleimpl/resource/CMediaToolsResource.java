/*
 * Default style resources for the media tools: colors, drawable resource IDs, drawables and one
 * view, used by the picture picker, the video editor, the camera controls and the permission tip.
 * Each color is either resolved from a color resource through the given Context or parsed from a
 * fixed hex string, and in the second case the Context is not read. A few getters vary their
 * result by album theme, enabled state, ratio or flash type, and the rest return a constant. The
 * class holds no state, so every instance gives the same results.
 */
package ctrip.base.ui.mediatools.styleimpl.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.styleimpl.resource.type.FlashType;
import ctrip.base.ui.mediatools.styleimpl.resource.type.RatioType;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.foundation.util.DeviceUtil;

public class CMediaToolsResource implements IMediaToolsResource{


    @Override
    public int getWhiteTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_white);
    }

    @Override
    public int getBlackTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_black_text_color);
    }

    @Override
    public int getThemeColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_theme_blue);
    }

    @Override
    public int getPicSelectTabUnSelectedTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_blue);
    }

    @Override
    public int getPicSelectBackIconColor(Context ctx) {
        // Parsed from a literal string, so this color ignores ctx and any resource override.
        return CTMediaToolsUtil.getColorByColorStr("#051a37");
    }

    @Override
    public int getPicSelectTitleBarColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_white);
    }

    @Override
    public int getPicSelectBgColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#F5F7FA");
    }

    @Override
    public int getPicSelectCameraBgColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_white);
    }

    @Override
    public int getWhiteBackIconResId(Context ctx) {
        return R.drawable.common_media_tools_back_icon;
    }

    @Override
    public int getWhiteCloseIconResId(Context ctx) {
        return R.drawable.common_media_tools_close_icon;
    }

    @Override
    public int getPicSelectTakePhotoIconResId(Context ctx, AlbumConfig.AlbumTheme mAlbumTheme) {
        // Only GREEN selects the alternate icon. Any other theme, including null, gets the default
        // one.
        if (mAlbumTheme == AlbumConfig.AlbumTheme.GREEN) {
            return R.drawable.common_pic_select_take_photo_gs_icon;
        } else {
            return R.drawable.common_pic_select_take_photo_icon;
        }
    }

    @Override
    public int getPicSelectTakeVideoIconResId(Context ctx, AlbumConfig.AlbumTheme mAlbumTheme) {
        // Same theme rule as the take-photo icon: only GREEN gets the alternate drawable.
        if (mAlbumTheme == AlbumConfig.AlbumTheme.GREEN) {
            return R.drawable.common_pic_select_take_video_gs_icon;
        } else {
            return R.drawable.common_pic_select_take_video_icon;
        }
    }

    @Override
    public int getPicSelectPopAlbumBgColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_white);
    }

    @Override
    public int getPicSelectPopAlbumNumTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#8592a6");
    }

    @Override
    public int getPicSelectPopAlbumNameTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#111111");
    }

    @Override
    public int getPicSelectPopAlbumLineColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#f0f2f5");
    }

    @Override
    public int getPicSelectCountTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_white);
    }

    @Override
    public int getPicSelectSelectCircleColor(Context ctx) {
        return CTMediaToolsUtil.getColorByResId(ctx,R.color.cmt_blue);
    }

    @Override
    public int getPicSelectNextTextColor(Context ctx, boolean isEnable) {
        // Enabled uses a color resource, and disabled uses a fixed hex string.
        if (isEnable) {
            return CTMediaToolsUtil.getColorByResId(ctx, R.color.cmt_white);
        } else {
            return CTMediaToolsUtil.getColorByColorStr("#999999");
        }
    }

    @Override
    public Drawable getPicSelectNextBg(Context ctx, boolean isEnable, AlbumConfig.AlbumTheme mAlbumTheme) {
        // A corner radius of 4 dp converted to device pixels, for example 12 px at density 3.
        int radius = DeviceUtil.getPixelFromDip(4);
        int[] bgColors;
        if (isEnable) {
            // GREEN passes two colors and every other enabled theme passes one. How the array is
            // drawn is up to createRectangleDrawable.
            if (mAlbumTheme == AlbumConfig.AlbumTheme.GREEN) {
                bgColors = new int[]{CTMediaToolsUtil.getColorByResId(ctx, R.color.cmt_blue), CTMediaToolsUtil.getColorByResId(ctx, R.color.cmt_green)};
            } else {
                bgColors = new int[]{CTMediaToolsUtil.getColorByResId(ctx, R.color.cmt_blue)};
            }
        } else {
            // The disabled state ignores the theme entirely.
            bgColors = new int[]{CTMediaToolsUtil.getColorByColorStr("#EFEFEF")};
        }
        return CTMediaToolsDrawableUtil.createRectangleDrawable(radius, bgColors);
    }

    @Override
    public int getPicSelectNextBtnWidth(Context ctx) {
        // getDimensionPixelOffset truncates the dimension to a whole pixel count.
        return ctx.getResources().getDimensionPixelOffset(R.dimen.common_pic_select_next_btn_width);
    }

    @Override
    public int getPicSelectUnselectCircleColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#4d111111");
    }

    @Override
    public Drawable getPicSelectListItemPlaceholder(Context ctx) {
        return CTMediaToolsUtil.getDrawableByResId(ctx,R.drawable.common_pic_loading_s);
    }

    @Override
    public Drawable getVideoEditorSeekBarThumbDrawable(Context ctx) {
        return CTMediaToolsUtil.getDrawableByResId(ctx,R.drawable.common_video_edit_seek_bar);
    }

    @Override
    public int getVideoEditorCutLeftIconResId(Context ctx) {
        return R.drawable.common_video_cut_btn_left;
    }

    @Override
    public int getVideoEditorCutRightIconResId(Context ctx) {
        return R.drawable.common_video_cut_btn_right;
    }

    @Override
    public int getVideoEditCutIconResId(Context ctx) {
        return R.drawable.common_media_tools_video_cut_icon;
    }

    @Override
    public int getVideoEditCoverIconResId(Context ctx) {
        return R.drawable.common_media_tools_video_cover_icon;
    }

    @Override
    public int getCameraPositionChangeIconResId(Context ctx) {
        return R.drawable.common_filter_btn_change_icon;
    }

    @Override
    public int getCameraRatioIconResId(Context ctx, RatioType type) {
        // Only RATIO_34 maps to the ratio_2 icon. Every other value, including null, maps to
        // ratio_3.
        if (type == RatioType.RATIO_34) {
            return R.drawable.common_filter_ratio_2_icon;
        } else {
            return R.drawable.common_filter_ratio_3_icon;
        }
    }

    @Override
    public int getCameraFlashIconResId(Context ctx, FlashType type) {
        // AUTO and OPEN have their own icons. Any other value, including null, falls through to
        // the closed icon.
        if (type == FlashType.AUTO) {
            return R.drawable.common_filter_btn_flash_auto_icon;
        } else if (type == FlashType.OPEN) {
            return R.drawable.common_filter_btn_flash_open_icon;
        } else {
            return R.drawable.common_filter_btn_flash_close_icon;
        }
    }

    @Override
    public int getPermissionTipBgColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#fff8f2");
    }

    @Override
    public int getPermissionTipIntroduceTvColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#FF7700");
    }

    @Override
    public int getPermissionTipOpenTvColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#FF7700");
    }

    @Override
    public int getPermissionTipOpenTvStrokeColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#FF7700");
    }

    @Override
    public View getPicSelectEmptyStateImageView(Context ctx) {
        // A new ImageView is built on every call, so each caller gets its own instance to add to a
        // parent.
        ImageView imageView =new ImageView(ctx);
        imageView.setImageResource(R.drawable.common_vacant_state_error);
        // The image is hidden from accessibility services.
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Plain ViewGroup.LayoutParams set to MATCH_PARENT in both directions.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public int getPicSelectEmptyStateMessageTextColor(Context ctx) {
        return CTMediaToolsUtil.getColorByColorStr("#555555");
    }

    @Override
    public int getRightArrowIconResId(Context ctx) {
        return R.drawable.common_pic_select_right_arrow_icon;
    }

    @Override
    public int getPicSelectAddMoreIconResId(Context ctx) {
        return R.drawable.common_pic_select_add_more_icon;
    }
}
