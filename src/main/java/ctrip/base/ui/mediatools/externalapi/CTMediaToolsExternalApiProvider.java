/*
 * Static entry points the media tools use to reach basic services. Most methods look up the
 * configured IMediaToolsExternalApi, forward to it when present and otherwise fall back to false,
 * null or doing nothing. Several of them wrap that call in a catch of Throwable, so an exception
 * from a host hook turns into the same fallback. Others call platform utilities directly for
 * accessibility font sizing, toasts, the cached location, text input filters and file storage.
 */
package ctrip.base.ui.mediatools.externalapi;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import ctrip.android.basebusiness.accessible.CTAccessibleManger;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.InputFilterUtil;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageModel;
import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.permission.IRequestPermission;
import ctrip.base.ui.mediatools.styleimpl.pictitleBar.CtripPicSelectTitleBar;
import ctrip.base.ui.mediatools.styleimpl.pictitleBar.PicSelectBaseTitleBar;
import ctrip.base.ui.mediatools.styleimpl.resource.IMediaToolsResource;
import ctrip.business.pic.album.ui.SelectVideoCompressCallback;
import ctrip.foundation.filestorage.CTFileStorageManager;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

/**
 * 封装MediaTools使用到的基础服务
 */
public class CTMediaToolsExternalApiProvider {
    /**
     * Passes only the appid and key, with no format arguments. A null model is read inside the
     * try, so the resulting exception is caught and null is returned when an api is set. With no
     * api, the model is not touched and the result is also null.
     */
    public static String getSharkStringWithAppid(MediaToolsLanguageModel model) {
        String sharkStr = null;
        try {
            if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
                sharkStr = CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().getSharkStringWithAppid(model.getAppid(), model.getSharkKey());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sharkStr;
    }

    public static boolean isInternationalSDK() {
        try {
            if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
                return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().isInternationalSDK();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static boolean userDynamicTextSize() {
        return CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported();
    }

    /**
     * Unlike isInternationalSDK, this has no try/catch, so an exception thrown by the host's
     * isDarkMode reaches the caller.
     */
    public static boolean isDarkMode() {
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().isDarkMode();
        }
        return false;
    }

    public static void showToast(String tips) {
        // The toast is wrapped in a Runnable and given to ThreadUtils.runOnUiThread, so
        // CommonUtil.showToast runs on that utility's UI-thread path and not inline on the calling
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(tips);
            }
        });
    }

    public static boolean hasSTFilterFeature() {
        try {
            if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
                return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().hasSTFilterFeature();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 获取不到有效坐标时返回null，否则将[latitude,longitude]返回
     */
    public static double[] getCurrentLocation() {
        try {
            // getCachedCoordinate is read again for each value. A cached point at latitude 31.23,
            // longitude 121.47 gives {31.23, 121.47}, with index 0 holding latitude. No cache, or
            // any exception, gives null.
            if (CTLocationUtil.getCachedCoordinate() != null) {
                return new double[]{CTLocationUtil.getCachedCoordinate().getLatitude(), CTLocationUtil.getCachedCoordinate().getLongitude()};
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static void componentTextInputFilter(TextView textView) {
        InputFilterUtil.addInputFilter(textView);
    }

    /**
     * Every Throwable is swallowed without logging, so false means either that the path is not
     * app-private or that the check failed.
     */
    public static boolean isPrivateFile(String path) {
        try {
            return CTFileStorageManager.getInstance().appPrivatePath(path);
        } catch (Throwable ignore) {

        }
        return false;
    }

    public static void setTextAppearance(TextView textView, String type) {
        try {
            if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
                CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().setTextAppearance(textView, type);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Each view is styled with a null type, leaving the choice of style to the host hook. Calling
     * it with no arguments does nothing, and a null element is passed on to the hook as is.
     */
    public static void setTextsAppearance(TextView... textViewList) {
        for (TextView textView: textViewList) {
            setTextAppearance(textView, null);
        }
    }

    public static IMediaToolsResource getMediaToolsResource() {
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().getMediaToolsResourceInstance();
        }
        return null;
    }

    public static IRequestPermission getRequestPermission() {
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().getRequestPermissionInstance();
        }
        return null;
    }

    public static IImageEditor getImageEditor() {
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            return CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().getImageEditor();
        }
        return null;
    }

    /**
     * Falls back to CtripPicSelectTitleBar both when no api is set and when the host returns null,
     * so the result is never null. Exceptions from the host are not caught here.
     */
    public static PicSelectBaseTitleBar getPicSelectTitleBar(Context context, PicSelectBaseTitleBar.TitleBarInfoChannel infoChannel) {
        PicSelectBaseTitleBar titleBar = null;
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            titleBar =  CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().getPicSelectTitleBarInstance(context, infoChannel);
        }
        if (titleBar == null) {
            return new CtripPicSelectTitleBar(context, infoChannel);
        }
        return titleBar;
    }

    /**
     * Returns false on every path, whether or not the hook ran or threw. Exceptions are swallowed
     * without a stack trace.
     */
    public static boolean initActivityConfiguration(Activity activity) {
        try {
            if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
                CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().initActivityConfiguration(activity);
            }
        } catch (Throwable t) {

        }
        return false;
    }

    /**
     * There is no try/catch here, so exceptions from the host hook propagate.
     */
    public static void setTXSDKLicence() {
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().setTXSDKLicence();
        }
    }

    /**
     * 该接口建议以后都不要用
     */
    @Deprecated
    public static void doCompress(Activity activity, String input, String output, String cover, int bitrate, SelectVideoCompressCallback callback) {
        // When no api is configured nothing runs, and this method never invokes the callback.
        if (CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi() != null) {
            CTMediaToolsExternalApiConfig.getInstance().getMediaToolsExternalApi().doCompress(activity, input, output, cover, bitrate, callback);
        }
    }

    public static Map<String, String> getVideoMetaDataFromTXSDK(String path) {
        return null;
    }
}
