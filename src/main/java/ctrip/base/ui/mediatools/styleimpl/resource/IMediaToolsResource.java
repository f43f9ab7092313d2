/*
 * Contract for the style resources the media tools draw with, grouped by screen: picture picker,
 * album pop-up, next button, video editor, camera controls, permission tip and empty state. Every
 * getter takes a Context so an implementation can resolve resources. Results are packed color
 * ints, drawable resource IDs, Drawables or a View. CMediaToolsResource is the implementation in
 * this document. CtripPicSelectTitleBar reads colors with matching getter names through
 * MediaToolsResourceManager.
 */
package ctrip.base.ui.mediatools.styleimpl.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import ctrip.base.ui.mediatools.styleimpl.resource.type.FlashType;
import ctrip.base.ui.mediatools.styleimpl.resource.type.RatioType;
import ctrip.business.pic.album.core.AlbumConfig;

public interface IMediaToolsResource {
    /**
     * Getters ending in Color return a packed color int, not a color resource ID.
     */
    int getWhiteTextColor(Context ctx);
    int getBlackTextColor(Context ctx);
    int getThemeColor(Context ctx);
    int getPicSelectTabUnSelectedTextColor(Context ctx);
    int getPicSelectBackIconColor(Context ctx);
    int getPicSelectTitleBarColor(Context ctx);
    int getPicSelectBgColor(Context ctx);
    int getPicSelectCameraBgColor(Context ctx);

    /**
     * Getters ending in ResId return a drawable resource ID for the caller to load.
     */
    int getWhiteBackIconResId(Context ctx);
    int getWhiteCloseIconResId(Context ctx);

    /**
     * The album theme lets an implementation return a different icon for each theme.
     */
    int getPicSelectTakePhotoIconResId(Context ctx, AlbumConfig.AlbumTheme mAlbumTheme);
    int getPicSelectTakeVideoIconResId(Context ctx, AlbumConfig.AlbumTheme mAlbumTheme);
    int getPicSelectPopAlbumBgColor(Context ctx);
    int getPicSelectPopAlbumNumTextColor(Context ctx);
    int getPicSelectPopAlbumNameTextColor(Context ctx);
    int getPicSelectPopAlbumLineColor(Context ctx);

    int getPicSelectCountTextColor(Context ctx);
    int getPicSelectSelectCircleColor(Context ctx);

    /**
     * isEnable lets the next button's text color and background differ between its enabled and
     * disabled states.
     */
    int getPicSelectNextTextColor(Context ctx,boolean isEnable);
    Drawable getPicSelectNextBg(Context ctx,boolean isEnable,AlbumConfig.AlbumTheme mAlbumTheme);
    int getPicSelectNextBtnWidth(Context ctx);
    int getPicSelectUnselectCircleColor(Context ctx);

    //相册图片加载默认图片
    Drawable getPicSelectListItemPlaceholder(Context ctx);

    Drawable getVideoEditorSeekBarThumbDrawable(Context ctx);
    int getVideoEditorCutLeftIconResId(Context ctx);
    int getVideoEditorCutRightIconResId(Context ctx);
    int getVideoEditCutIconResId(Context ctx);
    int getVideoEditCoverIconResId(Context ctx);

    int getCameraPositionChangeIconResId(Context ctx);
    /**
     * The ratio and flash type pick the icon that matches the camera's current setting.
     */
    int getCameraRatioIconResId(Context ctx, RatioType type);
    int getCameraFlashIconResId(Context ctx, FlashType type);

    int getPermissionTipBgColor(Context ctx);
    int getPermissionTipIntroduceTvColor(Context ctx);
    int getPermissionTipOpenTvColor(Context ctx);
    int getPermissionTipOpenTvStrokeColor(Context ctx);

    /**
     * Returns a View rather than an ID, so the implementation sets up the view itself, including
     * layout params and accessibility.
     */
    View getPicSelectEmptyStateImageView(Context ctx);
    int getPicSelectEmptyStateMessageTextColor(Context ctx);
    int getRightArrowIconResId(Context ctx);

    int getPicSelectAddMoreIconResId(Context ctx);
}
