/*
 * Maps each supported ABI name to an alias string and back, by linear search over the entries.
 */
package ctrip.android.dynamic.bean

enum class DyAbiTypeMapping(val value: String, val mapping: String) {
    ARM64_V8A("arm64-v8a","TripResA"),
    ARMEABI("armeabi", "TripResB"),
    ARMEABI_V7A("armeabi-v7a", "TripResC")
    ;

    companion object{
        fun getAbiTypeMappingStr(value: String?): String{
            // A null or unmatched input yields an empty string; for example, "armeabi" gives
            // "TripResB".
            return values().firstOrNull { it.value == value }?.mapping?:""
        }

        fun getOriginAbiTypeStr(mapping: String?): String{
            return values().firstOrNull { it.mapping == mapping }?.value?:""
        }
    }
}
