/*
 * Keeps one process-wide, host-supplied IMediaToolsExternalApi that the media tools ask for
 * environment flags, resources, permission and editor helpers, title bars, localized strings and
 * text styling. getInstance always returns the same object, which the nested holder class creates
 * on first access. setMediaToolsExternalApi replaces the stored implementation, and until it is
 * called getMediaToolsExternalApi returns null. Each hook in the abstract class has a default body
 * that returns false or null or does nothing, so a host overrides only the features it supports.
 */
package ctrip.base.ui.mediatools.externalapi;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.permission.IRequestPermission;
import ctrip.base.ui.mediatools.styleimpl.pictitleBar.PicSelectBaseTitleBar;
import ctrip.base.ui.mediatools.styleimpl.resource.IMediaToolsResource;
import ctrip.business.pic.album.ui.SelectVideoCompressCallback;

public class CTMediaToolsExternalApiConfig {
    /**
     * Null until setMediaToolsExternalApi runs, and may be reset to null, so every reader has to
     * check it before use.
     */
    private IMediaToolsExternalApi mApi;
    public static CTMediaToolsExternalApiConfig getInstance() {
        return ImageEditorExternalApiConfigHolder.instance;
    }

    public IMediaToolsExternalApi getMediaToolsExternalApi() {
        return mApi;
    }

    public void setMediaToolsExternalApi(IMediaToolsExternalApi api) {
        mApi = api;
    }

    /**
     * The JVM initializes this class once, on the first read of instance, so the singleton is
     * built lazily without an explicit lock.
     */
    private static class ImageEditorExternalApiConfigHolder {
        private static final CTMediaToolsExternalApiConfig instance = new CTMediaToolsExternalApiConfig();
    }

    /**
     * Abstract but with no abstract methods: a subclass compiles with zero overrides and inherits
     * the false, null or no-op defaults below.
     */
    static public abstract class IMediaToolsExternalApi {
        public boolean isInternationalSDK() {return false;}
        public boolean isDarkMode(){return false;}
        public boolean hasSTFilterFeature() {return false;}
        public IMediaToolsResource getMediaToolsResourceInstance(){return null;}
        public IRequestPermission getRequestPermissionInstance() {return null;}
        public IImageEditor getImageEditor(){return null;}
        public PicSelectBaseTitleBar getPicSelectTitleBarInstance(Context context, PicSelectBaseTitleBar.TitleBarInfoChannel infoChannel) {return null;}
        /**
         * By default this yields null, so callers see a missing string rather than a fallback
         * text.
         */
        public String getSharkStringWithAppid(String appid, String SharkKey, Object... args) {return null;}
        public void setTextAppearance(TextView textView, String type) {}
        public void initActivityConfiguration(Activity activity) {}
        public void setTXSDKLicence() {}
        @Deprecated
        public void doCompress(Activity activity, String input, String output, String cover, int bitrate, SelectVideoCompressCallback callback) {}
    }
}
