/*
 * Inflates a bank-card list screen with a back button, sizes itself at the bottom of its parent,
 * and shows cards through a QRCodeCardListAdapter built on payTypeList. Callers fill it with
 * setCardsData, which adds to payTypeList in place and then refreshes that adapter. The back
 * button hands control to the host activity's back handling, and does nothing if the context is
 * not an Activity.
 */
package ctrip.android.pay.business.qrcode.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.qrcode.adapter.QRCodeCardListAdapter
import ctrip.android.pay.business.qrcode.listener.QRCardItemClickListener
import ctrip.android.pay.foundation.server.model.QRCardInfoModel
import ctrip.android.pay.foundation.util.getColor
import ctrip.foundation.util.DeviceUtil
import kotterknife.bindView

/**
 * 扫码付-界面样式-银行卡列表
 */
public class QRCodeCardListView(context: Context, bankIconUrl: String,
                                clickListener: QRCardItemClickListener , hasBackground: Boolean=true) : RelativeLayout(context) {

    public val bankListView: RecyclerView by bindView(R.id.pay_qrcode_card_list_view)
    public val backBtn: View by bindView(R.id.pay_qrcode_card_list_back_btn)
    public var payTypeList: ArrayList<QRCardInfoModel> = ArrayList()
    public var adapter: QRCodeCardListAdapter = QRCodeCardListAdapter(payTypeList, bankIconUrl, clickListener)

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_qrcode_card_list_layout, this)
        // Despite its name, this value becomes the view's height: 320dp with a background,
        // otherwise -1, which is MATCH_PARENT.
        var marginTop: Int = 0
        if (hasBackground) {
            marginTop = DeviceUtil.getPixelFromDip(320f)
        } else {
            marginTop = -1
        }
        var bankListParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(-1, marginTop)
        // Bottom, centred gravity takes effect only inside a FrameLayout parent, which these
        // params are built for.
        bankListParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        layoutParams = bankListParams
        bankListView.setAdapter(adapter)
        bankListView.setLayoutManager(LinearLayoutManager(context))

        if (hasBackground) {
            setBackgroundColor(getColor(R.color.pay_color_f6f6f8))
        } else {
            setBackgroundColor(getColor(R.color.white))
        }
        // 返回按钮：回退当前页面
        backBtn.setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }

    /**
     * set cards data
     * @param list
     */
    public fun setCardsData(list: List<QRCardInfoModel>) {
        // Appends instead of replacing, so a second call with the same cards shows them twice.
        payTypeList.addAll(list)
        adapter.notifyDataSetChanged()
    }
}
