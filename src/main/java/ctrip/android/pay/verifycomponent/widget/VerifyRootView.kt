/*
 * A ConstraintLayout that inflates a verify-method chooser made of a title, a list of
 * degrade-verify items and a forgot-password text. setNewData fills all three from a JSON string.
 * A tap on a list row and a tap on the forgot-password text both reach the single listener set by
 * setVerifyItemClick. The forgot-password tap is sent as a new model whose verifyType is -1.
 */
package ctrip.android.pay.verifycomponent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel
import org.json.JSONObject

class VerifyRootView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Created on first use in initView; its row clicks are forwarded to mListener, which is read
     * at click time.
     */
    private val mAdapter by lazy {
        VerifyRootAdapter().apply {
            setItemClick {
                mListener?.invoke(it)
            }
        }
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.setHasFixedSize(true)
    }

    private fun initListener() {
        payForgotDesc.setOnClickListener {
            val model = PayVerifyDataModel.DegradeVerifyItemsModel()
            // Within this view, the forgot-password tap is the only event that sets -1, which lets
            // the listener tell it apart from list rows.
            model.verifyType = -1
            mListener?.invoke(model)
        }
    }

    fun setNewData(data: String) {
        // Malformed JSON makes the JSONObject constructor throw, and nothing here catches it.
        val jsonObject = JSONObject(data)
        val s = jsonObject.optString("degradeVerifyDesc", "")
        payVerifyTitle.text = s
        val list = JSONs.parseArray(jsonObject, "degradeVerifyItems", PayVerifyDataModel.DegradeVerifyItemsModel::class.java)
        // A missing or empty degradeVerifyItems array leaves the rows from any earlier call in
        // place, while the title and forgot text are still overwritten.
        if (list?.isNotEmpty() == true) {
            mAdapter.setNewData(list)
        }
        payForgotDesc.text = jsonObject.optString("forgotPasswordDesc", "")
    }

    fun setShowForgerPassWordItem(isShow: Boolean) {
        payForgotDesc.visibility = if (isShow) VISIBLE else GONE
    }

    private var mListener: ((item: PayVerifyDataModel.DegradeVerifyItemsModel) -> Unit)? = null

    fun setVerifyItemClick(mListener: (item: PayVerifyDataModel.DegradeVerifyItemsModel) -> Unit) {
        this.mListener = mListener
    }

    /**
     * These delegates look up children of this layout, so they are first read only after the
     * inflate in init.
     */
    private val mRecyclerView: RecyclerView by PayButterKnife.bindView(this, R.id.pay_recyclerView)
    private val payVerifyTitle: TextView by PayButterKnife.bindView(this, R.id.pay_verify_title)
    private val payForgotDesc: TextView by PayButterKnife.bindView(this, R.id.pay_forgot_desc)

    // Runs after the adapter and view delegates above are initialized
    init {
        // Must come before initView and initListener, because both touch the bound child views.
        LayoutInflater.from(context).inflate(R.layout.pay_verify_root_view, this)
        initView()
        initListener()
    }
}
