/*
 * Lists the reasons a dynamic SDK load can fail, each with a message string; most messages are the
 * constant name without its ERROR_ prefix.
 */
package ctrip.android.dynamic.bean

import ctrip.foundation.ProguardKeep

@ProguardKeep
enum class DynamicLoadError(val message: String) {

    ERROR_LOAD_SDK_CONFIG_FAILED("LOAD_SDK_CONFIG_FAILED"),
    ERROR_HTTP_REQUEST_FAILED("HTTP_REQUEST_FAILED"),
    ERROR_UNZIP_FILE_FAILED("UNZIP_FILE_FAILED"),
    ERROR_ZIP_MD5_CHECK_FAILED("ZIP_MD5_CHECK_FAILED"),
    ERROR_SO_MD5_CHECK_FAILED("SO_MD5_CHECK_FAILED"),
    ERROR_SO_LOAD_FAILED("SO_LOAD_FAILED"),
    ERROR_LOAD_ALREADY_EXIST("LOAD_ALREADY_EXIST"),
    /**
     * This message, unlike the others, keeps the ERROR_ prefix, so any code comparing message text
     * must use it exactly as written.
     */
    ERROR_ZIP_UNREADY("ERROR_ZIP_UNREADY"),
    ERROR_SO_FOLDER_NOT_EXIST("SO_FOLDER_NOT_EXIST"),
    ERROR_SO_LOAD_CHECK_FAILED("SO_LOAD_CHECK_FAILED"),
    ERROR_LOCAL_SO_INFO_CHECK_FAILED("LOCAL_SO_INFO_CHECK_FAILED"),
    ERROR_DOWNLOAD_NEWEST_SDK_FAILED("DOWNLOAD_NEWEST_SDK_FAILED"),

    ;
}
