/*
 * Lists the kinds of remote-load failure. Each kind carries the message text that listeners
 * receive, as RemoteDownloadManager does on an MD5 mismatch.
 */
package ctrip.android.basebusiness.remote.bean

/** 远程模块加载错误码 */
enum class RemoteLoadError(val message: String) {
    ERROR_PARAM_ERROR("Param Error"),
    ERROR_DOWNLOAD_FAILED("Download Failed"),
    ERROR_UNZIP_FAILED("Unzip Failed"),
    ERROR_INSTALL_FAILED("Install Failed"),
    ERROR_MD5_CHECK_FAILED("MD5 Check Failed"),
    ERROR_FILE_NOT_EXIST("File Not Exist");
}
