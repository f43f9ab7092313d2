/*
 * Binds a list of File objects to rows that show the name and either a formatted size or a child
 * count, alternating white and gray. The file system is read in getView, so sizes and counts
 * reflect the disk when a row is drawn rather than when the list was built.
 */
package ctrip.android.devtools.console.model

import android.content.Context
import android.graphics.Color
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ctrip.android.devtools.R
import java.io.File

/**
 * Rows of the file browser: name (folders end with "/") and size or item count. The list is the
 * activity's own, so notifyDataSetChanged shows its changes.
 */
class FileListInfoAdapter(
    private val context: Context,
    private val files: List<File>
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount() = files.size

    override fun getItem(position: Int): Any = files[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.console_file_list_item, parent, false)
        if (pos % 2 == 0) {
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(context.resources.getColor(R.color.app_console_list_item_gray))
        }
        val file = files[pos]
        // The trailing slash marks folders, so a directory "logs" shows as "logs/".
        view.findViewById<TextView>(R.id.item_title).text = if (file.isDirectory) file.name + "/" else file.name
        view.findViewById<TextView>(R.id.item_info).text = if (file.isDirectory) {
            "${file.list()?.size ?: 0} items"
        } else {
            // File.length() is 0 for a file that no longer exists, so such a row shows a zero
            // size.
            Formatter.formatFileSize(context, file.length())
        }
        return view
    }
}
