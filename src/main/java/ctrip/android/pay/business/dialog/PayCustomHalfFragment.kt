/*
 * A half-screen dialog whose content comes from a presenter class named in its arguments. The
 * factories set the bundle; onCreate creates the presenter by reflection and passes it the data;
 * initContentView lets it fill a full-size RelativeLayout with the title hidden.
 */
package ctrip.android.pay.business.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.foundation.util.PayLogUtil

class PayCustomHalfFragment : PayBaseHalfScreenFragment() {

    /**
     * Created on first use from the fragment's context, so it must not be touched before the
     * fragment is attached.
     */
    private val mCustomView by lazy { RelativeLayout(context) }
    var mCustomPresenter: ICustomDialogPresenter? = null
    var defaultTheme = true

    override fun initContentView(): View {
        mCustomView.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        mCustomView.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // With no presenter, the container is returned empty.
        mCustomPresenter?.buildView(mCustomView)
        return mCustomView
    }

    override fun initView() {
        mRootView?.titleView?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments ?: return
        initPresenter(bundle)
    }

    // 按参数中的类名反射创建内容 presenter
    fun initPresenter(bundle: Bundle) {
        val clazz = bundle.getString("className", "")
        if (clazz.isEmpty()) return
        try {
            val data = bundle.getBundle("data")
            // Needs a public no-argument constructor; a class that is not an
            // ICustomDialogPresenter is dropped and leaves mCustomPresenter unchanged.
            val presenter = Class.forName(clazz).newInstance()
            if (presenter is ICustomDialogPresenter) {
                mCustomPresenter = presenter
            }
            if (data != null) {
                mCustomPresenter?.setBundleData(data)
            }
        } catch (thr: Throwable) {
            // Any failure, including an unknown class name, is only logged with the class name and
            // is not rethrown.
            PayLogUtil.logDevTrace("o_pay_class_parse_error", mutableMapOf("className" to clazz))
        }

    }

    override fun getContentHeight(): Int {
        val height = PayUIUtils.getHalfScreenContentViewMaxHeight(activity)
        return PayUIUtils.calculateHalfScreenViewHeight(height)
    }

    companion object {
        const val TAG_DIALOG_PAY_CUSTOM = "TAG_DIALOG_PAY_CUSTOM"
        fun getInstance(bundle: Bundle): PayCustomHalfFragment {
            return getInstance(bundle, true)
        }

        fun getInstance(bundle: Bundle, isDefaultTheme: Boolean): PayCustomHalfFragment {
            return PayCustomHalfFragment().apply {
                arguments = bundle
                defaultTheme = isDefaultTheme
            }
        }
    }
}
