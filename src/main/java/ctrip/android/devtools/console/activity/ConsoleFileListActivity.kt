/*
 * An in-app file browser that starts at the app's private data directory and lists each folder
 * with directories first. Tapping a folder opens it, and tapping a file shows its text in a
 * dialog. A long press offers share, open externally, copy, zip and delete. Every listing change
 * refills the single mFileList through showFileList, then a message to mHandler creates or
 * refreshes the adapter, sets the scroll position and updates the path label. Going down pushes
 * the current scroll position onto positons and going up pops it. Files handed to other apps are
 * first copied into TMP_DIR, which onDestroy deletes.
 */
package ctrip.android.devtools.console.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.devtools.R
import ctrip.android.devtools.console.model.FileListInfoAdapter
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.Collections
import java.util.Locale
import java.util.Stack
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ConsoleFileListActivity : CtripBaseActivity() {
    private var context: Context? = null
    private var mUpButton: Button? = null
    private var mArrayAdapter: FileListInfoAdapter? = null
    private var mCurrentPathTextView: TextView? = null
    private val LOG_TAG = "DevToolsFileBrowserActivity"
    /**
     * Set in onCreate to the app's data directory; navigation upward stops when currentDir equals
     * it as a string.
     */
    private var ROOT_DIR = ""
    /**
     * Staging folder for copies given to other apps through share or view intents; removed
     * recursively in onDestroy.
     */
    private val TMP_DIR = FileUtil.CACHE_FOLDER + "/mailcache"
    private val ZIP_EXT = ".zip"
    private var mListView: ListView? = null
    private var currentDir = ""
    /**
     * The one list the adapter is built on; showFileList clears and refills it in place, so the
     * adapter must be notified afterwards, either by mHandler or notifyDataSetChanged.
     */
    private val mFileList: MutableList<File> = ArrayList()
    /**
     * These ids are used both when the menu is built and when the chosen item is dispatched in
     * onContextItemSelected.
     */
    private val MENU_ITEM_SHARE = 1
    private val MENU_ITEM_SYSTEM = 2
    private val MENU_ITEM_COPY = 3
    private val MENU_ITEM_ZIP = 4
    private val MENU_ITEM_DEL = 5
    // scroll positions of the parent directories, restored when going back up
    private val positons = Stack<Tuple?>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_console_file_list)

        context = this
        ROOT_DIR = "/data/data/" + applicationContext.packageName
        currentDir = ROOT_DIR

        mUpButton = findViewById(R.id.btn_up)
        mUpButton?.setOnClickListener { browserToParent() }

        mCurrentPathTextView = findViewById(R.id.current_path)
        mCurrentPathTextView?.setText(currentDir)

        mListView = findViewById(R.id.file_path_list)
        // Registering the list lets a long press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(mListView!!)
        mListView!!.setOnItemClickListener { parent, view, position, id ->
            val f = view.tag as File
            if (f.isDirectory) {
                currentDir = f.absolutePath
                // Records the first visible row and its top offset so going back up restores the
                // exact scroll, e.g. row 12 scrolled 30px out of view gives Tuple(12, -30).
                val lastView = mListView?.getChildAt(0)
                val tuple = mListView?.let {
                    Tuple(it.firstVisiblePosition, lastView?.top?:0)
                }
                positons?.push(tuple)
                runOnUiThread {
                    showFileList(
                        f.absolutePath, mFileList
                    )
                    // An empty message has a null obj, so the handler scrolls the new folder to
                    // its top.
                    mHandler.sendEmptyMessage(0)
                }
            } else {
                val content: String?
                content = FileUtil.readFile(f.absolutePath)
                val dialog = AlertDialog.Builder(
                    this,
                    android.R.style.Theme_DeviceDefault_Dialog_Alert
                )
                //通过布局文件获取对应的View
                val dialogView = View.inflate(this, R.layout.console_file_showtext, null)
                //设置自定义的View
                dialog.setView(dialogView)
                dialog.setCancelable(true)

                val alertDialog = dialog.create()
                val dialogSure = dialogView.findViewById<Button>(R.id.ok_bt)
                dialogSure.setOnClickListener { alertDialog.dismiss() }
                val tv = dialogView.findViewById<TextView>(R.id.text_show_tv)
                tv.text = content
                alertDialog.show()
            }
        }
        // Fills the list for the root before the first handler message creates the adapter.
        showFileList(ROOT_DIR, mFileList)
        mHandler.sendEmptyMessage(0)
    }

    /**
     * Does nothing at the root; otherwise lists the parent and pops the scroll position saved when
     * this level was entered, so each level below the root must have been reached by a tap that
     * pushed one Tuple.
     */
    private fun browserToParent() {
        if (ROOT_DIR != currentDir) {
            val currentFsFile = File(currentDir)
            if (currentFsFile.isDirectory) {
                currentDir = currentFsFile.parent
                showFileList(currentDir, mFileList)
                val msg = Message.obtain()
                msg.obj = positons?.pop()
                mHandler.sendMessage(msg)
            }
        }
    }

    /**
     * Back below the root climbs one level instead of closing the activity; at the root it falls
     * through to default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if ((keyCode == KeyEvent.KEYCODE_BACK) && ROOT_DIR != currentDir) {
            browserToParent()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        deleteFile(File(TMP_DIR))
        super.onDestroy()
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // The menu is the same for files and folders; share and open act only on files, while
        // copy, zip and delete branch by type.
        menu.add(0, MENU_ITEM_SHARE, 0, "发送到邮件")
        menu.add(0, MENU_ITEM_SYSTEM, 1, "系统打开")
        menu.add(0, MENU_ITEM_COPY, 2, "复制到SD卡")
        menu.add(0, MENU_ITEM_ZIP, 3, "压缩")
        menu.add(0, MENU_ITEM_DEL, 4, "删除")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position of the long-pressed row indexes the adapter, whose items are the File
        // objects in mFileList.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val list = mListView!!
        val listAdapter = list.adapter
        val file = listAdapter.getItem(info.position) as File
        if (item.itemId == MENU_ITEM_SHARE) {
            if (file.exists() && file.isFile) {
                // The intent points at a copy in TMP_DIR rather than at the file in private
                // storage.
                val tmpFile = File(TMP_DIR + File.separator + file.name)
                copy(file, tmpFile)
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_SUBJECT, file.name)
                intent.putExtra(Intent.EXTRA_TEXT, "")
                intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(tmpFile))
                intent.type = "application/octet-stream"
                try {
                    startActivity(Intent.createChooser(intent, "Please choose email client"))
                } catch (ex: Exception) {
                    // A missing handler for the chooser is reported with a toast instead of
                    // crashing.
                    CommonUtil.showToast("There are no email clients installed.")
                }
            }
        } else if (item.itemId == MENU_ITEM_SYSTEM) {
            if (file.exists() && file.isFile) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW

                // FileProvider needs a provider declared with authority "<package>.fileprovider"
                // whose paths cover TMP_DIR; getUriForFile throws IllegalArgumentException
                // otherwise.
                val tmpFile = File(TMP_DIR + File.separator + file.name)
                copy(file, tmpFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", tmpFile)
                val name = file.name
                name?.let {
                    if (it.lowercase(Locale.getDefault()).endsWith(".jpg")
                        || it.lowercase(Locale.getDefault()).endsWith(".png")
                        || it.lowercase(Locale.getDefault()).endsWith(".jpeg")
                        || it.lowercase(Locale.getDefault()).endsWith(".gif")) {
                        intent.setDataAndType(uri, "image/*")
                    } else if (it.lowercase(Locale.getDefault()).endsWith(".html")) {
                        intent.setDataAndType(uri, "text/html")
                    } else if (it.lowercase(Locale.getDefault()).endsWith(".pdf")) {
                        intent.setDataAndType(uri, "application/pdf")
                    } else {
                        intent.setDataAndType(uri, "text/plain")
                    }
                }
                startActivity(intent)
            }
        } else if (item.itemId == MENU_ITEM_COPY) {
            // The copy keeps the source name inside FileUtil.FOLDER; an existing file there is
            // removed first.
            val filePath = FileUtil.FOLDER + File.separator + file.name
            if (file.exists() && file.isFile) {
                val shareFile = File(filePath)
                if (shareFile.exists()) {
                    shareFile.delete()
                }
                copy(file, shareFile)
                CommonUtil.showToast("file has copy to : $filePath")
            } else if (file.isDirectory) {
                // A folder copy merges into any existing folder of the same name; same-named files
                // are replaced and others stay.
                copyDir(file, File(filePath))
                CommonUtil.showToast("folder has copy to : $filePath")
            }
        } else if (item.itemId == MENU_ITEM_ZIP) {
            try {
                val zipName: String
                if (file.isDirectory) {
                    // Only the part before the first dot is kept for files: "app.log.txt" becomes
                    // "app.zip" and "README" becomes "README.zip"; a folder "cache" becomes
                    // "cache.zip".
                    zipName = file.name + ZIP_EXT
                } else {
                    val name = file.name
                    val dotIndex = name.indexOf(".")
                    val rawName = if (dotIndex >= 0) name.substring(0, dotIndex) else name
                    zipName = rawName + ZIP_EXT
                }
                LogUtil.d(LOG_TAG, zipName)
                // The archive is written next to the source, so any zip of the same name there is
                // overwritten.
                zipFolder(file.absolutePath, file.parent + File.separator + zipName)
                CommonUtil.showToast("zip success!")
                val path = file.parent
                // Relisting the parent, which is the folder being shown, makes the new archive
                // appear.
                showFileList(path, mFileList)
                mArrayAdapter?.notifyDataSetChanged()
            } catch (ex: Exception) {
                LogUtil.e(LOG_TAG, "onContextItemSelected", ex)
                CommonUtil.showToast("zip failed!")
            }
        } else if (item.itemId == MENU_ITEM_DEL) {
            if (file.isFile) {
                val dialog = AlertDialog.Builder(
                    this,
                    android.R.style.Theme_DeviceDefault_Dialog_Alert
                )
                dialog.setTitle("Confirm delete this file?")
                // Nothing is removed until the user confirms; the list is then reloaded from the
                // parent.
                dialog.setPositiveButton("Confirm") { dialog, which ->
                    deleteFile(file)
                    CommonUtil.showToast("delete file success!")
                    val path = file.parent
                    showFileList(path, mFileList)
                    mArrayAdapter?.notifyDataSetChanged()
                }.setNegativeButton(
                    "Cancel"
                ) { dialog, which -> }
                dialog.show()
            } else if (file.isDirectory) {
                val dialog = AlertDialog.Builder(
                    this,
                    android.R.style.Theme_DeviceDefault_Dialog_Alert
                )
                dialog.setTitle("Confirm delete the entire folder?")
                // Folders are removed recursively by deleteFile, children before the folder
                // itself.
                dialog.setPositiveButton("Confirm") { dialog, which ->
                    deleteFile(file)
                    CommonUtil.showToast("delete folder success!")
                    val path = file.parent
                    showFileList(path, mFileList)
                    mArrayAdapter?.notifyDataSetChanged()
                }.setNegativeButton(
                    "Cancel"
                ) { dialog, which -> }
                dialog.show()
            }
        }
        return true
    }

    /**
     * x is an adapter position and y the pixel offset of that row's top, as passed to
     * setSelectionFromTop.
     */
    class Tuple(x: Int, y: Int) {
        val y: Int
        val x: Int

        init {
            this.x = x
            this.y = y
        }
    }

    /**
     * Runs on the looper of the thread building the activity; each message refreshes the list view
     * after mFileList changed.
     */
    internal val mHandler: Handler = Handler(Handler.Callback { msg ->
        val start = System.currentTimeMillis()
        // The first message binds a new adapter to mFileList; later ones only notify it.
        if (mArrayAdapter == null) {
            mArrayAdapter = FileListInfoAdapter(
                this@ConsoleFileListActivity,
                mFileList
            )
            mListView!!.adapter = mArrayAdapter
        } else {
            mArrayAdapter?.notifyDataSetChanged()
        }
        // A Tuple in obj restores a saved scroll position; without one the list jumps to the top.
        if (msg.obj != null) {
            val ob = msg.obj as Tuple
            mListView!!.setSelectionFromTop(ob.x, ob.y)
        } else {
            mListView!!.setSelection(0)
        }
        mCurrentPathTextView!!.text = currentDir
        // Returning false lets the Handler's own handleMessage run as well.
        false
    })

    /**
     * Only rebuilds the data; callers must still notify the adapter.
     */
    internal fun showFileList(rootPath: String, fileList: MutableList<File>?) {
        fileList?.clear()
        fillFileList(rootPath, fileList)
    }

    private fun fillFileList(rootPath: String, fileList: MutableList<File>?) {
        val path = File(rootPath)
        // An unreadable or missing directory leaves the list empty.
        if (path.exists() && path.isDirectory && path.listFiles() != null) {
            val fList: MutableList<File> = ArrayList(listOf<File>(*path.listFiles()!!))
            // directories first, then by name
            Collections.sort(fList) { Object1: File, Object2: File ->
                if (Object1.isDirectory && Object2.isFile)
                    return@sort -1 else if (Object1.isFile && Object2.isDirectory) return@sort 1 else return@sort Object1.name.compareTo(
                    Object2.name
                )
            }
            fileList!!.addAll(fList)
        }
    }

    /**
     * 复制文件
     * @param src 源文件
     * @param dest 目标文件
     */
    private fun copy(src: File, dest: File) {
        // Errors are logged and not rethrown, so callers go on as if the copy had succeeded.
        var `is`: FileInputStream? = null
        var os: FileOutputStream? = null
        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        try {
            // mkdir creates only the last missing folder, not a whole chain.
            if (!dest.parentFile.exists()) {
                dest.parentFile.mkdir()
            }
            if (dest.exists()) {
                dest.delete()
            }
            `is` = FileInputStream(src)
            os = FileOutputStream(dest)
            inChannel = `is`.channel
            outChannel = os.channel
            // Copies the full length of the source channel into the destination in one transfer
            // call.
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } catch (ex: Exception) {
            LogUtil.e(LOG_TAG, "", ex)
        } finally {
            // Streams and their channels are all closed even when the copy failed part-way.
            close(`is`)
            close(os)
            close(inChannel)
            close(outChannel)
        }
    }

    /**
     * Recurses depth-first: files are copied with copy, which replaces existing targets, and
     * subfolders are created and filled the same way.
     */
    private fun copyDir(srcDir: File, destDir: File) {
        destDir.mkdirs()
        val listFiles = srcDir.listFiles()
        if (listFiles != null) {
            var i = 0
            val length = listFiles.size
            while (i < length) {
                if (listFiles[i].isFile) {
                    copy(
                        listFiles[i],
                        File(destDir.absolutePath + File.separator + listFiles[i].name)
                    )
                }
                if (listFiles[i].isDirectory) {
                    copyDir(
                        listFiles[i],
                        File(destDir.absolutePath + File.separator + listFiles[i].name)
                    )
                }
                ++i
            }
        }
    }

    /**
     * Children are removed before their folder because File.delete does not remove a non-empty
     * directory; a missing or null file is ignored.
     */
    private fun deleteFile(file: File?) {
        if (file != null && file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val files = file.listFiles()
                if (files == null || files.size == 0) {
                    file.delete()
                } else {
                    for (f in files) {
                        deleteFile(f)
                    }
                    file.delete()
                }
            }
        }
    }

    @Throws(Exception::class)
    fun zipFolder(srcFilePath: String?, zipFilePath: String?) {
        val out = ZipOutputStream(FileOutputStream(zipFilePath))
        try {
            val srcFile = File(srcFilePath)
            val dirPath = srcFile.parent + File.separator
            val fileName = srcFile.name
            zipFiles(dirPath, fileName, out)
            out.finish()
        } catch (ex: Exception) {
            // A failed zip leaves no partial archive behind.
            close(out)
            File(zipFilePath).delete()
            throw ex
        } finally {
            close(out)
        }
    }

    @Throws(Exception::class)
    private fun zipFiles(folderPath: String, filePath: String, zipOut: ZipOutputStream?) {
        if (zipOut == null) {
            return
        }
        val file = File(folderPath + filePath)
        if (file.isFile) {
            val zipEntry = ZipEntry(filePath)
            val fileInput = FileInputStream(file)
            try {
                zipOut.putNextEntry(zipEntry)
                // Data is streamed through a 100000-byte buffer instead of loading whole files.
                val buffer = ByteArray(100 * 1000)
                var len: Int
                while (-1 != fileInput.read(buffer).also { len = it }) {
                    zipOut.write(buffer, 0, len)
                }
            } finally {
                close(fileInput)
            }
            zipOut.closeEntry()
        } else {
            val fileList = file.list()
            // 如果没有子文件, 则添加进去即可
            if (fileList.isEmpty()) {
                // An empty folder gets an entry ending in a separator so it still appears in the
                // archive.
                zipOut.putNextEntry(ZipEntry(filePath + File.separator))
                zipOut.closeEntry()
            }
            // 如果有子文件, 遍历子文件
            for (i in fileList.indices) {
                zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut)
            }
        }
    }

    /**
     * Close failures are logged and swallowed so cleanup of the remaining resources continues.
     */
    private fun close(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ex: Exception) {
                LogUtil.e(LOG_TAG, "close exception...", ex)
                ex.printStackTrace()
            }
        }
    }
}
