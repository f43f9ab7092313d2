/*
 * Lists the coupons for a scan payment as tappable rows, followed by a last row for using no
 * coupon. A check mark goes on the row whose extend matches selectedExtend. Tapping any row sends
 * that coupon model back through mViewDataCallBacker and pops this fragment off the back stack.
 * The title's back icon pops without returning anything.
 */
package ctrip.android.pay.scan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.viewmodel.CouponInfos

class ScanPayCouponsFragment: TypeFragmentManager.BaseTypeFragment<CouponInfos, QRCouponInfoModel>() {
    var mCouponInfos: CouponInfos? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // If initData returns null, mCouponInfos stays null and initCouponList adds no rows at
        // all, not even the no-coupon row.
        initData()?.apply {
            mCouponInfos = this
        }

        PayLogTraceUtil.logPage(GlobalDataStore.logTraceViewModel, "pay_activescan_changecoupon")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_qrcode_scan_pay_list_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        var titleView = Views.findViewById<View>(view, R.id.pay_scan_title_view) as PayCustomTitleView
        titleView.setTitle("选择优惠")
        // INVISIBLE hides the close icon but keeps its space in the title layout.
        titleView.setCloseSvgVisibility(View.INVISIBLE)
        titleView.setBackSvgClickListener(View.OnClickListener {
            fragmentManager?.popBackStack()
        })

        // Lookups go through the fragment's root view, so this has to run after onCreateView has
        // returned it.
        initCouponList(Views.findViewById(view, R.id.pay_scan_list_layout) as LinearLayout)
    }

    private fun initCouponList(listLayout: LinearLayout) {
        mCouponInfos?.apply {
            for (couponInfo in couponInfos) {
                var itemView = addCouponItem(couponInfo)
                listLayout.addView(itemView)
                // Each listener captures its own couponInfo, so the model returned is the one for
                // the tapped row.
                itemView.setOnClickListener {
                    PayLogUtil.payLogAction("c_pay_activescan_changecoupon_usecoupon", GlobalDataStore.logTraceViewModel)

                    mViewDataCallBacker?.onReturnData(couponInfo)
                    fragmentManager?.popBackStack()
                }
            }

            addUnuseItem(listLayout)
        }
    }

    private fun addUnuseItem(listLayout: LinearLayout) {
        // A fresh model with discount amount "0" and a fixed label, sent back through the same
        // callback as a real coupon.
        var couponInfo = QRCouponInfoModel()
        couponInfo.discountAmount = "0"
        couponInfo.desc = "暂不使用银联优惠"

        var unuseItemView = addCouponItem(couponInfo)
        listLayout.addView(unuseItemView)
        unuseItemView.setOnClickListener {
            PayLogUtil.payLogAction("c_pay_activescan_changecoupon_donotusecoupon", GlobalDataStore.logTraceViewModel)

            mViewDataCallBacker?.onReturnData(couponInfo)
            fragmentManager?.popBackStack()
        }
    }

    private fun addCouponItem(couponInfo: QRCouponInfoModel): View {
        var itemView = LayoutInflater.from(context).inflate(R.layout.pay_qrcode_scan_pay_coupon_list_item, null)
        var couponText = itemView.findViewById(R.id.pay_scan_coupon_text) as TextView
        var selectIcon = itemView.findViewById(R.id.pay_scan_coupon_select_icon) as SVGImageView

        itemView.setBackgroundResource(R.drawable.pay_qrcode_scan_item_selector)

        couponText.text = couponInfo.desc
        var extend = couponInfo.extend
        // Selection is decided by equality of extend with selectedExtend, and GONE makes
        // unselected rows reserve no space for the icon.
        if (extend == mCouponInfos?.selectedExtend) {
            selectIcon.visibility = View.VISIBLE
        } else {
            selectIcon.visibility = View.GONE
        }
        return itemView
    }
}
