/*
 * Hosts a pluggable dialog body: the fragment's arguments name an ICustomDialogPresenter class,
 * which is loaded by reflection and then fills a RelativeLayout root. getInstance stores the
 * bundle and the theme flag. onCreate applies the style, reads "isCancelable" and builds the
 * presenter. onCreateView then hands the shared root view to the presenter and returns it.
 * defaultTheme must be set before onCreate, because that is the only place it is read.
 */
package ctrip.android.pay.business.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.foundation.util.PayLogUtil

class PayCustomDialogFragment : DialogFragment() {
    /**
     * Stays null when "className" is missing, fails to load, or names a class that is not an
     * ICustomDialogPresenter; onCreateView then returns an empty layout.
     */
    var mCustomPresenter: ICustomDialogPresenter? = null

    /**
     * Created on first use in onCreateView, after a context is attached; there is one instance per
     * fragment.
     */
    private val mCustomView: RelativeLayout by lazy {
        RelativeLayout(context)
    }

    /**
     * Not kept in arguments, so a fragment re-created by the system starts again with true.
     */
    var defaultTheme = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (defaultTheme) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo)
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingProcessDialog)
        }
        arguments?.run {
            // A missing key leaves the dialog cancelable.
            isCancelable = this.getBoolean("isCancelable", true)
            initPresenter(this)
        }
    }

    /**
     * Instantiates the presenter named by "className" and hands it the "data" bundle.
     */
    fun initPresenter(bundle: Bundle) {
        val clientName = bundle.getString("className", "")
        // The "" default means a missing key and an empty name both stop here.
        if (clientName.isNullOrEmpty()) {
            return
        }
        try {
            val data = bundle.getBundle("data")
            // newInstance needs a public no-argument constructor; a missing class or a constructor
            // error goes to the catch below.
            val presenterInstance = Class.forName(clientName).newInstance()
            if (presenterInstance is ICustomDialogPresenter) {
                mCustomPresenter = presenterInstance
            }
            // Data is passed only after a matching presenter is set; a null "data" bundle leaves
            // the presenter's own defaults in place.
            data?.let {
                mCustomPresenter?.setBundleData(it)
            }
        } catch (e: Throwable) {
            val map = mutableMapOf<String, String?>()
            map["className"] = clientName
            PayLogUtil.logDevTrace("o_pay_class_parse_error", map)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mCustomView.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        mCustomView.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mCustomPresenter?.buildView(mCustomView)
        return mCustomView
    }

    companion object {
        /**
         * The bundle becomes the arguments that onCreate reads; defaultTheme true picks ThemeHolo
         * and false picks LoadingProcessDialog.
         */
        fun getInstance(bundle: Bundle, defaultTheme: Boolean): PayCustomDialogFragment {
            return PayCustomDialogFragment().apply {
                arguments = bundle
                this.defaultTheme = defaultTheme
            }
        }
    }
}
