/*
 * Holds the shared marker string that lookups return when they fail.
 */
package ctrip.android.sephone.apiutils.jazz

class ConstantDefine {

    companion object {

        /**
         *  接口异常返回值
         */
        val exception = "exception"

    }
}
