/*
 * Holds the mock server settings as mutable companion state: the on/off switch, IP, port, user id
 * and a user list. refreshBaffleConfigFromServer stores the connection settings, then probes the
 * server on a new thread and turns the switch on only when the probe succeeds. buildBaffleURl
 * reads the same fields, so it must run after they are set.
 */
package ctrip.android.pay.foundation.mock

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import ctrip.android.pay.foundation.util.PayFileLogUtil

class PayMockConfig {
    companion object {
        var USE_BAFFLE = false
        var baffle_port = 0
        var baffle_ip: String = ""
        var baffle_userid: String = ""
        var baffleUserList: HashMap<String, String>? = HashMap<String, String>()
        val BAFFLE_NOT_SELECTED = "BAFFLE_NOT_SELECTED" // 用来标示没有选中的挡板

        // 关闭挡板，清空挡板用户列表
        fun closeBaffle() {
            // Only the user list and the switch are reset; IP, port and user id keep their last
            // values.
            baffleUserList?.clear()
            USE_BAFFLE = false
        }

        /**
         * 刷新挡板联调配置
         *
         * @param handler  用来提示主线程
         * @param username 挡板用户名
         */
        fun refreshBaffleConfigFromServer(handler: Handler, ip: String, port: Int, username: String) {
            baffle_userid = username
            baffle_ip = ip
            baffle_port = port
            // Non-SUCCESS statuses send no message. The catch sees only exceptions that escape,
            // because the connection reports URL and IO errors through the listener instead.
            val thread = Thread(Runnable {
                try {
                    val ctripPayHttpUrlConnection = CtripPayHttpUrlConnection()
                    ctripPayHttpUrlConnection.setHttpGetParam(buildBaffleURl(""), 5000, object : HttpResultListener {
                        override fun onResult(status: Int, result: String?) {
                            if (CtripPayHttpClient.Companion.SUCCESS == status) {
                                USE_BAFFLE = true
                                val msg = Message()
                                msg.what = 1
                                msg.obj = "成功连接挡板服务器"
                                handler.sendMessage(msg)
                            }
                        }
                    })
                    ctripPayHttpUrlConnection.startHttpJob()
                } catch (e: Exception) {
                    e.printStackTrace()
                    val failMsg = Message()
                    failMsg.what = 1
                    failMsg.obj = "连接挡板失败"
                    handler.sendMessage(failMsg)
                }
            })
            thread.start()
        }

        /**
         * 构建挡板请求地址
         *
         * @param serviceCode 服务号，为空时不拼接
         */
        fun buildBaffleURl(serviceCode: String?): String {
            val serverVersion = "$baffle_ip:$baffle_port"
            val url = StringBuilder()
            url.append("http://").append(serverVersion).append("/MockServer/appserver")
                    .append("?")
                    .append("uid=").append(baffle_userid)
            // A null or empty code gives the bare URL, which is what the refresh probe uses.
            if (!TextUtils.isEmpty(serviceCode)) {
                url.append("&").append("servicecode=").append(serviceCode)
            }
            PayFileLogUtil.payFileWritePaymentLog("PayMockConfig buildBaffleURl,url=$url")
            return url.toString()
        }
    }
}
