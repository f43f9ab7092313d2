/*
 * Holds string constants kept in base64 form, so each value must be decoded before use.
 * RemoteInstallManager, for example, passes DOWNLOAD_MD5 through RemoteDataUtil.decodeBase64Str
 * before storing it with an installed bundle path.
 */
package ctrip.android.basebusiness.remote.bean

/* 以 base64 形式存储的字符串常量 */
object RemoteLoadBase64Data {
    /**
     * Each const val is inlined at every Kotlin use site, so changing one means rebuilding its
     * callers. A value that is not valid base64 cannot be turned back into its text.
     */
    const val METHOD_NAME_TRIP_TOOLS_BUNDLE_LOADED = "dHJpcFRvb2xzQnVuZGxlTG9hZGVk"

    const val METHOD_NAME_REGISTER_TRIP_TOOLS_CONNECT_STATUS = "cmVnaXN0ZXJUcmlwVG9vbHNDb25uZWN0U3RhdHVz"

    const val METHOD_NAME_ENABLE_TRIP_TOOLS_IN_PRODUCT = "ZW5hYmxlVHJpcFRvb2xzSW5Qcm9kdWN0"


    const val CLASS_NAME_TRIP_TOOLS_PLUGIN_MANAGER = "Y3RyaXAuYW5kcm9pZC50cmlwdG9vbHMuVHJpcFRvb2xQbHVnaW5NYW5hZ2Vy"


    const val M_DEXS = "bURleHM="

    const val M_FILES = "bUZpbGVz"

    const val M_ZIPS = "bVppcHM="

    const val M_LIB_PATHS = "bUxpYlBhdGhz"

    const val M_PATHS = "bVBhdGhz"


    const val DOWNLOAD_URL = "aHR0cHM6Ly9kb2NzLmMtY3RyaXAuY29tL2ZpbGVzLzcvYmJ6X3Rlc3RfZmlsZV91cGxvYWRfaW5uZXIvQ1RUcmlwVG9vbHMtOC44MS4wXzIwMjUuMDQuMjYuMjMwNzA2LWFybTY0LXY4YS5zbw=="

    const val DOWNLOAD_MD5 = "NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc="


    const val MAKE_DEX_ELEMENTS = "bWFrZURleEVsZW1lbnRz"

    const val MAKE_PATH_ELEMENTS = "bWFrZVBhdGhFbGVtZW50cw=="

    const val NATIVE_LIBRARY_DIRECTORIES = "bmF0aXZlTGlicmFyeURpcmVjdG9yaWVz"
    
    const val NATIVE_LIBRARY_PATH_ELEMENTS = "bmF0aXZlTGlicmFyeVBhdGhFbGVtZW50cw=="


    const val DEX_ELEMENTS = "ZGV4RWxlbWVudHM="

    const val PATH_LIST = "cGF0aExpc3Q="

    const val PATH = "cGF0aA=="

    const val POINT_DEX = "LmRleA=="
}
