/*
 * Performs the mock server GET over HttpURLConnection, using the url and timeout set on the base
 * class. It reports through the listener: SUCCESS with the body on HTTP 200, FAIL with the error
 * body (or "") on other codes, ILLEGAL_URL on a malformed URL, and FAIL with null on IO errors.
 * The connection is disconnected in finally on every path.
 */
package ctrip.android.pay.foundation.mock

import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.foundation.util.LogUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class CtripPayHttpUrlConnection : CtripPayHttpClient() {
    override fun startHttpPostJob() {
    }

    override fun startHttpGetJob() {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = URL(super.url).openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.setChunkedStreamingMode(0)
            urlConnection.connectTimeout = super.timeout // 连接时间
            urlConnection.requestMethod = "GET"
            // Reading responseCode opens the connection and sends the request, so any connect
            // failure surfaces here as an IOException.
            if (urlConnection.responseCode == 200) {
                val inputStream = urlConnection.inputStream
                // The body is decoded with the platform default charset; the stream is closed only
                // after the listener returns.
                if (httpResultListener != null) httpResultListener!!.onResult(SUCCESS, String(readInputStream(inputStream)))
                inputStream.close()
            } else {
                //把异常汇报一下
                PayFileLogUtil.payFileWritePaymentLog("CtripPayHttpUrlConnection 挡板连接失败")
                val errorStream = urlConnection.errorStream
                // Some non-200 responses have no error stream, so the listener then gets an empty
                // string instead of null.
                if (httpResultListener != null) httpResultListener!!.onResult(FAIL, if (errorStream != null) String(readInputStream(errorStream)) else "")
                errorStream?.close()
            }
        } catch (e: MalformedURLException) {
            // URL and IO exceptions are logged and reported to the listener as ILLEGAL_URL and FAIL.
            LogUtil.d("Wrong url", e)
            if (httpResultListener != null) httpResultListener!!.onResult(ILLEGAL_URL, null)
        } catch (e: IOException) {
            LogUtil.d("IO exception", e)
            if (httpResultListener != null) httpResultListener!!.onResult(FAIL, null)
        } finally {
            // Runs even when the listener throws, so the connection is released on every exit.
            disconnect(urlConnection)
        }
    }

    fun disconnect(urlConnection: HttpURLConnection?) {
        if (urlConnection != null) urlConnection.disconnect()
    }
}
