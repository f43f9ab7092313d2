/*
 * Turns a proxy rule type string into an enum constant, and falls back to TYPE_NO_PROXY.
 */
package ctrip.flipper.bean

enum class NetworkProxyRuleType(type: String) {

    TYPE_MAP_LOCAL("mapLocal"),TYPE_MAP_REMOTE("mapRemote"),
    TYPE_BREAK("break"), TYPE_NO_PROXY("NoProxy");

    val type : String

    init {
        this.type = type
    }
    companion object{
        @JvmStatic
        fun generateNetworkProxyRuleType(value : String?) : NetworkProxyRuleType{

            // Null, empty or unmatched input all give TYPE_NO_PROXY; matching ignores case, so
            // "MAPLOCAL" gives TYPE_MAP_LOCAL.
            if (value.isNullOrEmpty()){
                return TYPE_NO_PROXY
            }
            for (proxyType in values()) {
                if (proxyType.type.equals(value, ignoreCase = true)){
                    return proxyType
                }
            }
            return TYPE_NO_PROXY
        }
    }


}
