/*
 * Shows a half-screen sheet listing ID-card types in a RecyclerView, marking the current choice
 * and passing item taps to a callback. newInstance stores the list, the selection and the listener
 * in fields. initContentView inflates the layout and keeps the RecyclerView. initView builds the
 * adapter from those stored fields. onViewCreated then attaches the listener. setSelectCard can
 * later move the highlight without rebuilding the list.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.adapter.CertificationListAdapter
import ctrip.android.pay.business.bankcard.callback.IPayIDTypeOnItemClickCallback
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.imm.CtripInputMethodManager

class PayCertificationSelectFragemnt : PayBaseHalfScreenFragment() {
    private var mPayCertificationSelectView: RecyclerView? = null
    private var mCertificationListAdapter: CertificationListAdapter? = null
    private var mIdCardChildModelList: List<IDCardChildModel>? = null
    private var mOnItemClickListener: IPayIDTypeOnItemClickCallback? = null
    private var mSelectModel: IDCardChildModel? = null

    companion object {
        fun newInstance(
            idCardChildModelList: List<IDCardChildModel>?,
            selectModel: IDCardChildModel?,
            onItemClickListener: IPayIDTypeOnItemClickCallback?
        ): PayCertificationSelectFragemnt {
            val fragemnt = PayCertificationSelectFragemnt()
            fragemnt.mIdCardChildModelList = idCardChildModelList
            fragemnt.mSelectModel = selectModel
            fragemnt.mOnItemClickListener = onItemClickListener
            return fragemnt
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initContentView(): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.pay_certification_select_layout, null)
        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.pay_certificate_select_rcy)
        // Kept so initView can attach the layout manager and adapter once the base class calls it.
        mPayCertificationSelectView = recyclerView
        return view
    }

    override fun initParams() {
        super.initParams()
        // Set after super.initParams so this sheet has no bottom area, whatever the base default
        // is.
        mIsHaveBottom = false
    }

    override fun initPresenter() {

    }

    override fun initView() {
        mRootView?.titleView
            ?.setTitle(getString(R.string.pay_card_list_title), R.color.pay_color_333333)
        mPayCertificationSelectView?.layoutManager = LinearLayoutManager(context)
        // The adapter receives the list and selection captured by newInstance; a null list is
        // passed through unchanged.
        val adapter = CertificationListAdapter(mIdCardChildModelList, context, mSelectModel)
        mCertificationListAdapter = adapter
        mPayCertificationSelectView?.adapter = adapter
    }

    override fun getContentHeight(): Int {
        // Fixed sheet height of 510dp, converted to pixels for the current screen density.
        return ViewUtil.dp2px(510f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener goes onto mCertificationListAdapter through a safe call, so if no adapter
        // exists yet the tap callback is silently not attached.
        initListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CtripInputMethodManager.hideSoftInput(activity)
        // Hides the keyboard now and keeps it hidden for this window while the sheet is shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initListener() {
        mCertificationListAdapter?.setOnItemClickListener(mOnItemClickListener)
    }

    fun setSelectCard(selectModel: IDCardChildModel?) {
        // Only the ID type is compared: a model with the same type, or null against null, counts
        // as unchanged and skips the redraw.
        if (mSelectModel?.iDCardType == selectModel?.iDCardType) {
            return
        }
        mSelectModel = selectModel
        mCertificationListAdapter?.setSelectCard(selectModel)
        // A full refresh is used because both the old and new selected rows change.
        mCertificationListAdapter?.notifyDataSetChanged()
    }


}
