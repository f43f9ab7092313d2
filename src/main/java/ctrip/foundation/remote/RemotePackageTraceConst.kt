/*
 * String constants for tracing remote packages: keys for the fields of the trace content, values
 * for load type and page type, keys prefixed o_, and values for page resource status.
 */
package ctrip.foundation.remote

/**
 * remote package trace 常量
 */
object RemotePackageTraceConst {

    /**
     * Each key prefixed TRACE_CONTENT_KEY_ names one field of the trace content.
     */
    const val TRACE_CONTENT_KEY_PKG_ID = "pkgId"

    const val TRACE_CONTENT_KEY_STATUS = "status"

    const val TRACE_CONTENT_KEY_RESULT = "result"

    const val TRACE_CONTENT_KEY_LOAD_TYPE = "loadType"

    const val TRACE_CONTENT_KEY_RETRY_COUNT = "retryCount"

    const val TRACE_CONTENT_KEY_PAGE_TYPE = "pageType"

    const val TRACE_CONTENT_KEY_CLASS_NAME = "className"

    const val TRACE_CONTENT_KEY_BUILD_ID = "buildID"

    const val TRACE_CONTENT_KEY_ERROR_CODE = "errorCode"

    const val TRACE_CONTENT_KEY_ERROR_MESSAGE = "errorMessage"

    const val TRACE_CONTENT_KEY_PRODUCT_NAME = "productName"

    const val TRACE_CONTENT_KEY_URL = "url"

    const val TRACE_CONTENT_KEY_TRACE_ID = "traceId"

    const val TRACE_CONTENT_KEY_BLOCKING_LOAD = "blockingLoad"

    const val LOAD_TYPE_PAGE = "page"

    const val LOAD_TYPE_PRELOAD = "preload"

    const val LOAD_TYPE_NO_BLOCKING = "noBlocking"

    /**
     * The keys prefixed o_ form their own group, separate from the content-field keys above.
     */
    const val KEY_O_PAGE_REMOTE_PACKAGE_STATUS = "o_page_remote_package_status"

    const val KEY_O_REMOTE_PACKAGE_LOAD_START = "o_remote_package_load_start"

    const val KEY_O_REMOTE_PACKAGE_LOAD_RESULT = "o_remote_package_load_result"

    const val KEY_O_REMOTE_PACKAGE_CHECK_START = "o_remote_package_check_start"

    const val KEY_O_REMOTE_PACKAGE_EFFECTIVE_SUCCESS = "o_remote_package_effective_success"

    /**
     * These values are case-sensitive strings, so any comparison against them must match the exact
     * casing shown.
     */
    const val PAGE_TYPE_NATIVE = "Native"

    const val PAGE_TYPE_CRN = "CRN"

    const val PAGE_TYPE_HOTFIX = "Hotfix"

    const val PAGE_RESOURCE_STATUS_READY = "ready"

    const val PAGE_RESOURCE_STATUS_LOADING = "loading"
}
