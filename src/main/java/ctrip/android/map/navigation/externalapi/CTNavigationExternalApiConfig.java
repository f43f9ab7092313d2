/*
 * Holds the one process-wide INavigationExternalApi that the host app installs through the setter
 * and that CTNavigationExternalApiProvider reads on each call. The navigation code gets localized
 * text, dark mode, international-build status and text styling through it.
 */
package ctrip.android.map.navigation.externalapi;

import android.widget.TextView;

public class CTNavigationExternalApiConfig {
    public static CTNavigationExternalApiConfig getInstance() {
        return ImageEditorExternalApiConfigHolder.instance;
    }

    /**
     * Lazy holder idiom: the JVM creates the instance when getInstance first touches this class,
     * and class initialization makes that creation thread-safe.
     */
    private static class ImageEditorExternalApiConfigHolder {
        private static final CTNavigationExternalApiConfig instance = new CTNavigationExternalApiConfig();
    }

    /**
     * Stays null until setNavigationExternalApi is called, so every reader must treat null as no
     * host implementation.
     */
    private INavigationExternalApi mApi;

    public INavigationExternalApi getNavigationExternalApi() {
        return mApi;
    }

    public void setNavigationExternalApi(INavigationExternalApi externalApi) {
        mApi = externalApi;
    }

    public interface INavigationExternalApi {
        /**
         * 获取指定appid和key的多语言文案
         * @param sappid appid
         * @param key 文案key
         * @param args 格式化参数
         * @return 文案
         */
        String getSharkStringWithAppid(String sappid, String key, Object... args);

        /**
         * 是否为dark mode模式
         */
        boolean isDarkMode();

        /**
         * 是否是国际版APP
         */
        boolean isInternationalSDK();

        /**
         * A no-op by default, so implementers that add no text styling need not override it.
         */
        default void setTextAppearance(TextView textView, String level) {
        }
    }
}
