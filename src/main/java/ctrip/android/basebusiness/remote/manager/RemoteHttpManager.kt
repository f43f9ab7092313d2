/*
 * Downloads a URL into a directory using one shared OkHttp client. The client has 120-second
 * connect, read and write timeouts and a pool that keeps up to 15 idle connections for one minute.
 * httpDownloadZip enqueues the request, streams the body in 2 KB chunks to a file named from the
 * URL, and reports progress, success or failure through OnHttpDownloadListener. These callbacks
 * run on the client's callback thread.
 */
package ctrip.android.basebusiness.remote.manager

import ctrip.android.basebusiness.remote.util.RemoteFileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/* 远程网络请求管理类 */
class RemoteHttpManager private constructor() {

    private val okHttpClient: OkHttpClient

    companion object {
        private const val DEFAULT_TIME_OUT: Long = 120 * 1000

        @JvmStatic
        fun getInstance(): RemoteHttpManager {
            return Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = RemoteHttpManager()
    }

    init {
        val builder = OkHttpClient.Builder()
        // connectTimeout:和服务器建立连接的时间
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
        // readTimeout:客户端等待服务器的数据返回的时间
        builder.readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
        // writeTimeout:客户端发送请求到服务器中间的时间
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
        //连接池最大连接数，保持活动时间
        builder.connectionPool(ConnectionPool(15, (1000 * 60).toLong(), TimeUnit.MILLISECONDS))
        okHttpClient = builder.build()
    }
    

    fun httpDownloadZip(url: String, saveDir: String, httpDownloadListener: OnHttpDownloadListener?) {
        val request: Request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                httpDownloadListener?.onFailed(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                val buf = ByteArray(2048)
                var len: Int? = null
                var fos: FileOutputStream? = null
                var progress = 0f
                var total: Long? = null
                var inputStream: InputStream? = null
                try {
                    inputStream = response.body?.byteStream()
                    total = response.body?.contentLength()
                    RemoteFileUtil.filePathCheck(saveDir)
                    // 下载文件的保存路径
                    val filePath = saveDir + File.separator + RemoteFileUtil.getNameFromUrl(url)
                    fos = FileOutputStream(File(filePath))
                    var sum: Long = 0
                    // Each pass stores the read count in len, writes those bytes and adds them to
                    // sum. The loop ends when read returns -1.
                    while (inputStream?.read(buf).also { len = it } != -1) {
                        val count = len ?: continue
                        fos.write(buf, 0, count)
                        sum += count.toLong()
                        // With total 4096 and sum 2048, progress is 2048 / 4096 * 100 = 50.0. When
                        // the server sends no length, contentLength is -1, so progress stays 0 for
                        // every chunk.
                        progress = if (total!! > 0) sum * 1.0f / total!! * 100 else 0f
                        // 计算当前下载百分比，并经由回调传出
                        httpDownloadListener?.onDownloading(progress)
                    }
                    // onSuccess is reached only after the whole body has been written and flushed.
                    // A read or write exception goes to onFailed instead, possibly after some
                    // progress callbacks have already fired.
                    fos.flush()
                    // 下载完成
                    httpDownloadListener?.onSuccess(filePath)
                } catch (e: Exception) {
                    httpDownloadListener?.onFailed(e.message)
                } finally {
                    // Each close has its own runCatching, so a failing close of one stream neither
                    // skips the other close nor raises a second callback.
                    runCatching {
                        inputStream?.close()
                    }
                    runCatching {
                        fos?.close()
                    }
                }
            }
        })
    }

    interface OnHttpDownloadListener {
        fun onSuccess(filePath: String)
        fun onDownloading(progress: Float)
        fun onFailed(message: String?)
    }
}
