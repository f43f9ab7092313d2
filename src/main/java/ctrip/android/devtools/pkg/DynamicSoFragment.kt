/*
 * Offers a text box and a button. A tap trims the typed product name, refuses an empty one, shows
 * a fetching line and asks PackageManager for the newest dynamic .so package with a 30-second
 * timeout at high queue priority. The listener's answer is posted to the UI thread and turned into
 * one status line by describe, which is defined alongside FetchPkgFragment.
 */
package ctrip.android.devtools.pkg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import ctrip.android.devtools.R
import ctrip.android.pkg.Error
import ctrip.android.pkg.PackageDownloadListener
import ctrip.android.pkg.PackageManager
import ctrip.android.pkg.PackageModel
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Dynamic .so tool: fetches the newest dynamic SDK package of the product typed in.
 */
class DynamicSoFragment : Fragment() {

    companion object {
        const val TAG = "DynamicSoFragment"
        /**
         * 30 * 1000L is 30 000 ms, kept as a Long.
         */
        private const val TIMEOUT_MS = 30 * 1000L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.devtools_fetch_pkg_fragment, container, false)
        // The screen shares its layout with FetchPkgFragment; a missing view fails here at once
        // through !! rather than on the first tap.
        val input = rootView.findViewById<EditText>(R.id.devtools_pkg_product)!!
        val result = rootView.findViewById<TextView>(R.id.devtools_pkg_result)!!
        rootView.findViewById<Button>(R.id.devtools_pkg_fetch)!!.setOnClickListener {
            // Trimming means input made only of spaces is treated as empty.
            val productName = input.text.toString().trim()
            if (productName.isEmpty()) {
                result.text = "product name is empty"
                return@setOnClickListener
            }
            result.text = "fetching $productName ..."
            PackageManager.downloadNewestPackageForDynamicSo(productName, TIMEOUT_MS, PackageModel.QueuePriority.High,
                object : PackageDownloadListener() {
                    override fun onPackageDownloadCallback(packageModel: PackageModel?, error: Error?) {
                        // The listener may be called off the main thread, and the TextView must
                        // only be set on the UI thread.
                        ThreadUtils.runOnUiThread {
                            result.text = describe(productName, packageModel, error)
                        }
                    }
                })
        }
        return rootView
    }
}
