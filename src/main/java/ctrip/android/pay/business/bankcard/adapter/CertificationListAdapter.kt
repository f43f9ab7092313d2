/*
 * Shows a RecyclerView list of ID card types in which each row has the type's name and a check
 * mark. The mark is visible only on rows whose iDCardType equals that of the selected model. The
 * list and context are fixed at construction. setSelectCard swaps the selection and redraws every
 * row, and taps pass the row's model and position to the callback set through
 * setOnItemClickListener. A tap never changes the selection on its own; the callback has to call
 * setSelectCard.
 */
package ctrip.android.pay.business.bankcard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.IPayIDTypeOnItemClickCallback
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

class CertificationListAdapter : RecyclerView.Adapter<CertificationListAdapter.CertificationViewHolder> {
    private val mIdCardChildModelList: List<IDCardChildModel>?
    private val mContext: Context?
    private var mItemClickListener: IPayIDTypeOnItemClickCallback? = null
    private var mSelectCardModel: IDCardChildModel? = null

    constructor(
        list: List<IDCardChildModel>?,
        context: Context?,
        selectModel: IDCardChildModel?
    ) : super() {
        mIdCardChildModelList = list
        mContext = context
        this.mSelectCardModel = selectModel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificationViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.pay_certification_select_item_layout, parent, false)
        return CertificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: CertificationViewHolder, position: Int) {
        val bindModel: IDCardChildModel? = mIdCardChildModelList?.get(position)
        holder.payTvCardName.setText(bindModel?.idCardName)
        val bindType: Int? = bindModel?.iDCardType
        // Rows match on type number, not object identity. If both types are null, for example with
        // no selection and a null row model, null == null marks the row as checked.
        if (bindType == mSelectCardModel?.iDCardType) {
            holder.paySvgChecked.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
            holder.paySvgChecked.setSvgSrc(R.raw.pay_idcard_select, mContext)
            holder.paySvgChecked.visibility = View.VISIBLE
        } else {
            holder.paySvgChecked.visibility = View.GONE
        }
        // A fresh listener is attached on every bind and captures this bind's position. It reads
        // the list again at click time, so it reports whatever model sits at that index then.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != mItemClickListener) {
                    mItemClickListener?.onItemClick(mIdCardChildModelList?.get(position), position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return if (mIdCardChildModelList != null) mIdCardChildModelList.size else 0
    }

    fun setOnItemClickListener(itemClickListener: IPayIDTypeOnItemClickCallback?) {
        this.mItemClickListener = itemClickListener
    }

    fun setSelectCard(selectModel: IDCardChildModel?) {
        // The list redraws only when the type number changes. Passing a different model with the
        // same type keeps the old model stored and skips the refresh.
        if (mSelectCardModel?.iDCardType != selectModel?.iDCardType) {
            mSelectCardModel = selectModel
            notifyDataSetChanged()
        }
    }

    inner class CertificationViewHolder : RecyclerView.ViewHolder {
        var payTvCardName: TextView
        var paySvgChecked: SVGImageView

        constructor(itemView: View) : super(itemView) {
            payTvCardName = itemView.findViewById(R.id.pay_tv_idcard_name) as TextView
            paySvgChecked = itemView.findViewById(R.id.pay_svg_idcard) as SVGImageView
        }
    }
}
