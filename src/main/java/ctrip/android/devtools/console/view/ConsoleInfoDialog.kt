/*
 * Shows a titled, scrollable text detail as a dialog fragment at the bottom of the screen, with
 * close and copy buttons. The text lives in displayDetailText, which the copy button reads and the
 * header and body tabs overwrite. When the title is "Network", the tabs are shown and the text is
 * jsonDetail parsed as JSON, with either its "body" or its "header" key removed, printed with an
 * indent of 4. Otherwise jsonDetail is shown unchanged. onStart sizes the window after the view is
 * built.
 */
package ctrip.android.devtools.console.view

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleUtils
import ctrip.foundation.util.DeviceUtil
import org.json.JSONObject

class ConsoleInfoDialog(
    private var title: String = "Info", private var jsonDetail: String? = null,
    private var networkType: String = "") : DialogFragment() {

    companion object {
        const val TAG = "ConsoleInfoDialog"
    }

    private var titleView: TextView? = null
    private var detailsView: TextView? = null
    private var closeView: IconFontView? = null
    private var copyView: IconFontView? = null

    private var infoNetworkRoot: LinearLayout? = null
    private var networkHeaderView: TextView? = null
    private var networkBodyView: TextView? = null

    private var displayDetailText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the no-frame style together with a custom theme, so the dialog's look comes from
        // the layout and that style.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentNoPaddingStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.devtools_console_info_dialog, container, false).apply {
            initView(this)
        }
        return view
    }

    private fun initView(rootView: View?) {
        closeView = rootView?.findViewById(R.id.console_info_close)
        closeView?.setOnClickListener {
            dismiss()
        }

        copyView = rootView?.findViewById(R.id.console_info_copy)
        copyView?.setOnClickListener {
            // Empty text is not copied; the toast shows only when the copy succeeds, and the
            // click log runs either way.
            if (!TextUtils.isEmpty(displayDetailText) && copyClipboard(context!!, displayDetailText!!)) {
                CommonUtil.showToast("已复制到剪切板")
            }
            val paramMap = hashMapOf<String, String>()
            // The click log records the dialog title under the key "function".
            paramMap["function"] = title
            AppConsoleUtils.logNetworkTabClick("copy", paramMap)
        }

        titleView = rootView?.findViewById(R.id.console_info_title)
        titleView?.text = title

        infoNetworkRoot = rootView?.findViewById(R.id.console_info_network_bt)
        networkHeaderView = rootView?.findViewById(R.id.console_info_network_header_tv)
        networkHeaderView?.setOnClickListener {
            // The header tab removes the "body" key and shows whatever remains of the parsed JSON.
            val jsonObject = getNetworkData("header")
            displayDetailText = if (jsonObject != null) {
                jsonObject.toString(4)
            } else {
                jsonDetail
            }
            detailsView?.text = displayDetailText
            // Only the header tab logs a click; the body tab below does not.
            AppConsoleUtils.logNetworkTabClick("header", null)
        }
        networkBodyView = rootView?.findViewById(R.id.console_info_network_body_tv)
        networkBodyView?.setOnClickListener {
            val jsonObject = getNetworkData("body")
            displayDetailText = if (jsonObject != null) {
                jsonObject.toString(4)
            } else {
                jsonDetail
            }
            detailsView?.text = displayDetailText
        }
        // A "Network" dialog opens on the body view, the same text a click on the body tab
        // produces.
        if ("Network" == title) {
            infoNetworkRoot?.visibility = View.VISIBLE
            val jsonObject = getNetworkData("body")
            displayDetailText = if (jsonObject != null) {
                jsonObject.toString(4)
            } else {
                jsonDetail
            }
        } else {
            infoNetworkRoot?.visibility = View.GONE
            displayDetailText = jsonDetail
        }

        // detailsView is looked up after the tab listeners are set, which works because they read
        // it only when clicked, after initView has returned.
        detailsView = rootView?.findViewById(R.id.console_info_details)
        // Lets the TextView scroll its own text, so long JSON can be read inside the fixed-height
        // window.
        detailsView?.movementMethod = ScrollingMovementMethod()
        detailsView?.text = displayDetailText
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        var params: WindowManager.LayoutParams? = null
        var window: Window? = null
        if (dialog != null) {
            window = dialog.window
            if (window != null) {
                params = window.attributes
            }
        }

        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        // Takes 80% of the screen height: a 2000-pixel screen gives a 1600-pixel window.
        params?.height = (DeviceUtil.getScreenHeight() * 0.8).toInt()
        window?.attributes = params

        // A touch outside the window does not dismiss the dialog; only the close button does.
        dialog?.setCanceledOnTouchOutside(false)
    }

    // Returns false when the clipboard service is unavailable or copying fails
    private fun copyClipboard(context: Context, txt: String): Boolean {
        try {
            // The safe cast yields null when the service is not a ClipboardManager, which returns
            // false without copying.
            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
            manager.setPrimaryClip(ClipData.newPlainText("label", txt))
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Parses jsonDetail afresh on each call, so removing a key for one tab never changes the
     * other. Any type other than "header" or "body" returns the whole object.
     */
    private fun getNetworkData(networkType: String): JSONObject {
        val jsonObject = JSONObject(jsonDetail)
        if ("header" == networkType) {
            if (jsonObject.has("body")) {
                jsonObject.remove("body")
            }
        } else if ("body" == networkType) {
            if (jsonObject.has("header")) {
                jsonObject.remove("header")
            }
        }
        return jsonObject
    }
}
