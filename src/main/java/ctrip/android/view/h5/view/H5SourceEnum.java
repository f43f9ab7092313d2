/*
 * Host environments a WebView can run in.
 */
package ctrip.android.view.h5.view;

/**
 * @Description: 标识WebView宿主环境的枚举类
 **/
public enum H5SourceEnum {
    CRN,
    Native,
    Flutter,
    Business,
}
