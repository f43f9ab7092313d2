/*
 * Gives the media tools screens one entry point for the colors, icon resource ids, drawables and
 * views they draw with. Each instance picks one IMediaToolsResource when it is constructed. It
 * takes the one from CTMediaToolsExternalApiProvider when that call returns non-null without
 * throwing, and otherwise uses a new CMediaToolsResource. Every interface method then forwards its
 * arguments unchanged to that delegate and returns its answer. The shared instance from
 * getInstance makes this choice once, at first use, so a provider that becomes available later is
 * not seen by it.
 */
package ctrip.base.ui.mediatools.styleimpl.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.styleimpl.resource.type.FlashType;
import ctrip.base.ui.mediatools.styleimpl.resource.type.RatioType;
import ctrip.business.pic.album.core.AlbumConfig;

public class MediaToolsResourceManager implements IMediaToolsResource {

    /**
     * Set once in the constructor and never replaced, so the whole lifetime of this object uses
     * the delegate chosen at that moment.
     */
    private final IMediaToolsResource mResource;

    /**
     * Shared instance; it stays null until the first getInstance call.
     */
    private static MediaToolsResourceManager mManager;

    /**
     * The first call builds the manager and later calls return that same object. A manager made
     * through the public constructor is a separate object and resolves its own delegate.
     */
    public static MediaToolsResourceManager getInstance() {
        if (mManager == null) {
            mManager = new MediaToolsResourceManager();
        }
        return mManager;
    }

    /**
     * Each construction runs the provider lookup again, so two managers built at different times
     * can hold different delegates.
     */
    public MediaToolsResourceManager() {
        mResource = createResourceInstance();
    }

    // Prefers the externally provided resource, falling back to the default one
    private static IMediaToolsResource createResourceInstance() {
        IMediaToolsResource resource = null;
        // Any exception from the provider is swallowed, so a failing provider falls through to the
        // default resource instead of breaking construction.
        try {
            resource = CTMediaToolsExternalApiProvider.getMediaToolsResource();
        } catch (Exception ignored) {

        }
        // A null from the provider, or the null left in place after a caught exception, also
        // selects the default.
        if (resource != null) {
            return resource;
        }
        // The default implementation is created only on this fallback path.
        return new CMediaToolsResource();
    }

    /**
     * Each override below only forwards to mResource, so every value, including any null drawable
     * or view, comes from whichever implementation was chosen.
     */
    @Override
    public int getWhiteTextColor(Context context) {
        return mResource.getWhiteTextColor(context);
    }

    @Override
    public int getBlackTextColor(Context context) {
        return mResource.getBlackTextColor(context);
    }

    @Override
    public int getThemeColor(Context context) {
        return mResource.getThemeColor(context);
    }

    @Override
    public int getPicSelectTabUnSelectedTextColor(Context context) {
        return mResource.getPicSelectTabUnSelectedTextColor(context);
    }

    @Override
    public int getPicSelectBackIconColor(Context context) {
        return mResource.getPicSelectBackIconColor(context);
    }


    @Override
    public int getPicSelectTitleBarColor(Context context) {
        return mResource.getPicSelectTitleBarColor(context);
    }

    @Override
    public int getPicSelectBgColor(Context context) {
        return mResource.getPicSelectBgColor(context);
    }

    @Override
    public int getPicSelectCameraBgColor(Context context) {
        return mResource.getPicSelectCameraBgColor(context);
    }

    @Override
    public int getWhiteBackIconResId(Context context) {
        return mResource.getWhiteBackIconResId(context);
    }

    @Override
    public int getWhiteCloseIconResId(Context context) {
        return mResource.getWhiteCloseIconResId(context);
    }

    /**
     * The page theme is passed through unchanged; any choice that depends on the theme is made by
     * the delegate.
     */
    @Override
    public int getPicSelectTakePhotoIconResId(Context context, AlbumConfig.AlbumTheme pageTheme) {
        return mResource.getPicSelectTakePhotoIconResId(context, pageTheme);
    }

    @Override
    public int getPicSelectTakeVideoIconResId(Context context, AlbumConfig.AlbumTheme pageTheme) {
        return mResource.getPicSelectTakeVideoIconResId(context, pageTheme);
    }

    @Override
    public int getPicSelectPopAlbumBgColor(Context context) {
        return mResource.getPicSelectPopAlbumBgColor(context);
    }

    @Override
    public int getPicSelectPopAlbumNumTextColor(Context context) {
        return mResource.getPicSelectPopAlbumNumTextColor(context);
    }

    @Override
    public int getPicSelectPopAlbumNameTextColor(Context context) {
        return mResource.getPicSelectPopAlbumNameTextColor(context);
    }

    @Override
    public int getPicSelectPopAlbumLineColor(Context context) {
        return mResource.getPicSelectPopAlbumLineColor(context);
    }

    @Override
    public int getPicSelectCountTextColor(Context context) {
        return mResource.getPicSelectCountTextColor(context);
    }

    @Override
    public int getPicSelectSelectCircleColor(Context context) {
        return mResource.getPicSelectSelectCircleColor(context);
    }

    /**
     * The enabled flag is forwarded as is, and the delegate decides the color for each state.
     */
    @Override
    public int getPicSelectNextTextColor(Context context, boolean enabled) {
        return mResource.getPicSelectNextTextColor(context, enabled);
    }

    /**
     * Both the enabled flag and the page theme reach the delegate, and its drawable is returned
     * directly.
     */
    @Override
    public Drawable getPicSelectNextBg(Context context, boolean enabled, AlbumConfig.AlbumTheme pageTheme) {
        return mResource.getPicSelectNextBg(context, enabled, pageTheme);
    }

    /**
     * The width comes straight from the delegate; this manager applies no scaling or unit
     * conversion.
     */
    @Override
    public int getPicSelectNextBtnWidth(Context context) {
        return mResource.getPicSelectNextBtnWidth(context);
    }

    @Override
    public int getPicSelectUnselectCircleColor(Context context) {
        return mResource.getPicSelectUnselectCircleColor(context);
    }

    @Override
    public Drawable getPicSelectListItemPlaceholder(Context context) {
        return mResource.getPicSelectListItemPlaceholder(context);
    }

    @Override
    public Drawable getVideoEditorSeekBarThumbDrawable(Context context) {
        return mResource.getVideoEditorSeekBarThumbDrawable(context);
    }

    @Override
    public int getVideoEditorCutLeftIconResId(Context context) {
        return mResource.getVideoEditorCutLeftIconResId(context);
    }

    @Override
    public int getVideoEditorCutRightIconResId(Context context) {
        return mResource.getVideoEditorCutRightIconResId(context);
    }

    @Override
    public int getVideoEditCutIconResId(Context context) {
        return mResource.getVideoEditCutIconResId(context);
    }

    @Override
    public int getVideoEditCoverIconResId(Context context) {
        return mResource.getVideoEditCoverIconResId(context);
    }

    @Override
    public int getCameraPositionChangeIconResId(Context context) {
        return mResource.getCameraPositionChangeIconResId(context);
    }

    /**
     * The ratio and flash enums are forwarded, and the delegate maps each state to an icon
     * resource id.
     */
    @Override
    public int getCameraRatioIconResId(Context context, RatioType ratioStatus) {
        return mResource.getCameraRatioIconResId(context, ratioStatus);
    }

    @Override
    public int getCameraFlashIconResId(Context context, FlashType flashStatus) {
        return mResource.getCameraFlashIconResId(context, flashStatus);
    }

    @Override
    public int getPermissionTipBgColor(Context context) {
        return mResource.getPermissionTipBgColor(context);
    }

    @Override
    public int getPermissionTipIntroduceTvColor(Context context) {
        return mResource.getPermissionTipIntroduceTvColor(context);
    }

    @Override
    public int getPermissionTipOpenTvColor(Context context) {
        return mResource.getPermissionTipOpenTvColor(context);
    }

    @Override
    public int getPermissionTipOpenTvStrokeColor(Context context) {
        return mResource.getPermissionTipOpenTvStrokeColor(context);
    }

    /**
     * Returns the view built by the delegate for the given context; this manager adds nothing to
     * it.
     */
    @Override
    public View getPicSelectEmptyStateImageView(Context context) {
        return mResource.getPicSelectEmptyStateImageView(context);
    }

    @Override
    public int getPicSelectEmptyStateMessageTextColor(Context context) {
        return mResource.getPicSelectEmptyStateMessageTextColor(context);
    }

    @Override
    public int getRightArrowIconResId(Context context) {
        return mResource.getRightArrowIconResId(context);
    }

    @Override
    public int getPicSelectAddMoreIconResId(Context context) {
        return mResource.getPicSelectAddMoreIconResId(context);
    }
}
