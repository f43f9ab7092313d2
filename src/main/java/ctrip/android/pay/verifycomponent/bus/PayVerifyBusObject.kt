/*
 * Routes payment-verification bus calls by name to private handlers. Synchronous jobs either start
 * a verification screen through CTPVerifyManager or return an encrypted or MD5-hashed password
 * through an IPayCallback. The one asynchronous job starts password setup and relays its result to
 * the bus listener. Each synchronous handler reads its main argument first and a callback second,
 * and does nothing when either is missing or of the wrong type. Verification handlers cast the
 * context to Activity, so callers must pass one.
 */
package ctrip.android.pay.verifycomponent.bus

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ctrip.android.basebusiness.env.Env
import ctrip.android.bus.BusObject
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.setpassword.PaySetPasswordManager
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.verifyV2.CTPVerifyManager
import ctrip.foundation.util.RSAUtil
import java.net.URLEncoder
import org.json.JSONObject

class PayVerifyBusObject(host: String) : BusObject(host) {
    override fun doDataJob(
            context: Context?,
            bizName: String?,
            vararg params: Any?
    ): Any? {
        // A recognised name returns Unit whether or not its handler ran, so a non-null result only
        // means the name matched. Unknown names return null.
        when (bizName) {
            "paymentVerify/showPasswordControl" -> {
                showPasswordControl(context, *params)
                return Unit
            }
            "paymentVerify/showPasswordControlV2" -> {
                showPasswordControlV2(context, *params)
                return Unit
            }
            "paymentVerify/openBiometric" -> {
                openBiometric(context, *params)
                return Unit
            }
            "paymentVerify/deleteBiometryGUID" -> {
                deleteBiometryGUID(context, *params)
                return Unit
            }
            "paymentVerify/encryptPwd" -> {
                encryptPwd(context, *params)
                return Unit
            }
            "paymentVerify/md5Encrypt" -> {
                md5Encrypt(context, *params)
                return Unit
            }
            else -> return null
        }
    }

    override fun doAsyncURLJob(
            context: Context?,
            bizName: String?,
            callback: BusObject.AsyncCallResultListener?
    ) {

    }

    override fun doAsyncDataJob(
            context: Context?,
            bizName: String?,
            listener: BusObject.AsyncCallResultListener?,
            vararg params: Any?
    ) {
        // Only setPasswordInfo is handled here. Any other name returns without calling the
        // listener.
        when (bizName) {
            "paymentVerify/setPasswordInfo" -> {
                setPasswordInfo(context, listener, *params)
            }
        }
    }

    override fun doURLJob(context: Context?, bizName: String?): Any? {
        return null
    }

    /**
     * Reads the first two arguments as a JSONObject config and an ICtripPayVerifyResultCallback. A
     * slot of the wrong type becomes null, fewer than two arguments give (null, null), and extra
     * arguments are ignored.
     */
    private fun parseParame(vararg param: Any?): Pair<JSONObject?, ICtripPayVerifyResultCallback?> {
        return if (param.size >= 2) {
            val config = if (param[0] is JSONObject) param[0] as JSONObject else null
            val callback = if (param[1] is ICtripPayVerifyResultCallback) param[1] as ICtripPayVerifyResultCallback else null
            Pair(config, callback)
        } else {
            Pair(null, null)
        }
    }

    /**
     * Turns a plain password into an RSA-encrypted, Base64 token and hands it to the IPayCallback.
     * If the config or the callback is missing, no callback is made.
     */
    private fun encryptPwd(context: Context?, vararg param: Any?) {
        if (param.size >= 2) {
            val config = if (param[0] is JSONObject) param[0] as JSONObject else null
            val callback = if (param[1] is IPayCallback) param[1] as IPayCallback else null
            config?.let {
                callback?.let {
                    val pwd = ViewUtil.checkString(config.optString("pwd"))
                    val nonce = ViewUtil.checkString(config.optString("nonce"))
                    val mPassWordEncryptPassword = PassWordEncryptUtil.encryptPassword(pwd)
                    var passWord = ""
                    val urlEncodeEncryptPassword = ViewUtil.checkString(mPassWordEncryptPassword);
                    // The encrypted password is URL-encoded before it is embedded, so '+' or '&'
                    // in it cannot break the key=value layout; for example 'a+b' becomes 'a%2Bb'.
                    // An empty result leaves d empty.
                    if (!TextUtils.isEmpty(mPassWordEncryptPassword)) {
                        passWord = URLEncoder.encode(urlEncodeEncryptPassword, "UTF-8");
                    }
                    // The plaintext has the form d=<encoded password>&n=<nonce>&t=<current epoch
                    // millis>, so tokens for the same password and nonce differ over time.
                    val encryptData = "d=$passWord&n=$nonce&t=" + System.currentTimeMillis()
                    // Env.isTestEnv() selects the key, so tokens built in a test environment use a
                    // different key from production ones.
                    val publicKey = if (Env.isTestEnv())
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYX0ntxQmxEu4YyYpUMzp44ORd2tz5clWs0t5ff3w0hbdp7RFoEF4YJZ5f4SNabhBGmQUXALr2P/9Uw8bDBJPyPLULGzvWCoaRF4SH6UkC4qKUEfZZCqO10sDxXx9XYBUtQTMkf/AN+VLWYYjbPVx+JlwFxCBOO2MFuO5WdnnGOwIDAQAB"
                    else
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyc55z3BqtmMydgeQWQlgxUe8s0fiXGRvHKEeT+xXMada+h9NQXiA2CiZAiDyBmjd4VGuMVPDks6VXKuUcSuMYknaUUvMDz2NbUN+TYZscnCc7Stf615tcAIkt+lPNIxJHv8E6nhCWvha0ns/e75lu6QUoev27b27LgCvkPTQFiwIDAQAB"
                    val encryptByPublicKey = RSAUtil.encryptByPublicKey(encryptData.toByteArray(), publicKey)
                    // NO_WRAP keeps the Base64 output on one line with no trailing newline.
                    val encodeToString = Base64.encodeToString(encryptByPublicKey, Base64.NO_WRAP)
                    callback.onCallback(encodeToString)
                }
            }
        }
    }

    /**
     * Hashes the first argument with PassWordEncryptUtil.dataMD5 and passes the hash to the
     * callback. A non-String or empty password, or a missing callback, produces no callback.
     */
    private fun md5Encrypt(context: Context?, vararg param: Any?) {
        if (param.size >= 2) {
            val pwd = if (param[0] is String) param[0] as String else ""
            val callback = if (param[1] is IPayCallback) param[1] as IPayCallback else null
            if (!TextUtils.isEmpty(pwd)) {
                callback?.let {
                    val mPassWordMd5Password = PassWordEncryptUtil.dataMD5(pwd)
                    callback.onCallback(mPassWordMd5Password)
                }
            }
        }
    }

    private fun openBiometric(context: Context?, vararg param: Any?) {
        val dataObj = parseParame(*param)
        val config = dataObj.first
        val callback = dataObj.second
        if (config != null && callback != null) {
            // Writes the flag into the caller's own JSONObject, so that object still carries
            // isOpenBiometric=true afterwards.
            config.put("isOpenBiometric", true)
            CTPVerifyManager.getInstance(config, callback, false).startVerify(context as Activity)
        }
    }

    private fun deleteBiometryGUID(context: Context?, vararg param: Any?) {
        val dataObj = parseParame(*param)
        val config = dataObj.first
        val callback = dataObj.second
        if (config != null && callback != null) {
            config.put("deleteBiometryGUID", true)
            CTPVerifyManager.getInstance(config, callback, false).startVerify(context as Activity)
        }
    }

    private fun showPasswordControl(context: Context?, vararg param: Any?) {
        val dataObj = parseParame(*param)
        val config = dataObj.first
        val callback = dataObj.second
        if (config != null && callback != null) {
            CTPVerifyManager.getInstance(config, callback, false).startVerify(context as Activity)
        }
    }

    private fun showPasswordControlV2(context: Context?, vararg param: Any?) {
        val dataObj = parseParame(*param)
        val config = dataObj.first
        val callback = dataObj.second
        if (config != null && callback != null) {
            // Differs from showPasswordControl only in passing true as the third getInstance
            // argument.
            CTPVerifyManager.getInstance(config, callback, true).startVerify(context as Activity)
        }
    }

    /**
     * Passes all arguments to PaySetPasswordManager unchecked. Its string result goes to the bus
     * listener with an empty string as the first argument.
     */
    private fun setPasswordInfo(context: Context?, listener: BusObject.AsyncCallResultListener?, vararg param: Any?) {
        PaySetPasswordManager.getInstance(object : IPayCallback {
            override fun onCallback(content: String?) {
                listener?.asyncCallResult("", content)
            }
        }, *param).startSetPassword(context as Activity)
    }

}
