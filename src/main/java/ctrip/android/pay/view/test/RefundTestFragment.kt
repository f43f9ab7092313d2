/*
 * Lets a tester build a refund request from order ID, bill number, business type and merchant ID.
 * Depending on the selected radio button, the request goes either through the Bus call
 * "payment/showRefund" or to a React Native refund page. Each submitted request is kept as a JSON
 * string in mSavedData, a stack shared by the history list, the submit and clear handlers, and
 * persistence. onCreate loads that history from key-value storage on a background thread, and
 * onDestroy writes it back the same way. Tapping a history row copies its values back into the
 * input fields.
 */
package ctrip.android.pay.view.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import ctrip.android.bus.Bus
import ctrip.android.pay.R
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.common.view.CtripServiceFragment
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.Stack
import org.json.JSONArray
import org.json.JSONObject

class RefundTestFragment : CtripServiceFragment() {

    var mOrderID: EditText? = null
    var mBillNumber: EditText? = null
    var mBusType: EditText? = null
    var mMerchantID: EditText? = null
    var mRequestType: RadioGroup? = null
    var mHistoryList: ListView? = null

    var mSubmitButton: Button? = null
    var mClearButton: Button? = null
    var mAdapter: MyAdapter? = null

    private val REFUND_TEST_KEY = "refund_test_data"

    /**
     * Holds request JSON strings in push order. MyAdapter reads this same instance, so every
     * change must be followed by notifyDataSetChanged.
     */
    val mSavedData: Stack<String> = Stack()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading runs off the UI thread, but the stack is changed only on the UI thread. If the
        // view does not exist yet, mAdapter is still null when the rows arrive, and onViewCreated
        // shows them once it creates the adapter.
        ThreadUtils.runOnBackgroundThread {
            val dataString = PayKVStorageUtil.getString(
                    "ctrip_payment_setting", REFUND_TEST_KEY, "")
            if (!StringUtil.emptyOrNull(dataString)) {
                try {
                    val arr = JSONArray(dataString)
                    val loaded = ArrayList<String>()
                    for (i in 0 until arr.length()) {
                        loaded.add(arr.get(i).toString())
                    }
                    ThreadUtils.runOnUiThread {
                        mSavedData.addAll(loaded)
                        mAdapter?.notifyDataSetChanged()
                    }
                } catch (t: Throwable) {
                    // A malformed stored value is only logged, and the history starts empty.
                    t.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.pay_layout_test_refund_v2, null)
        mOrderID = view.findViewById(R.id.payv2_test_order_id)
        mBillNumber = view.findViewById(R.id.payv2_test_bill_no_id)
        mMerchantID = view.findViewById(R.id.payv2_test_merchant_id)
        mBusType = view.findViewById(R.id.payv2_test_bus_type_id)
        mSubmitButton = view.findViewById(R.id.payv2_test_refund_submit)
        mClearButton = view.findViewById(R.id.payv2_test_refund_clear)
        mHistoryList = view.findViewById(R.id.payv2_test_refund_list)
        mRequestType = view.findViewById(R.id.payv2_test_select_refund_type)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context no adapter is set, and the list stays empty.
        context?.let {
            mAdapter = MyAdapter(it, mSavedData)
            mHistoryList?.adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        }
        mHistoryList?.setOnItemClickListener { parent, view1, position, id ->
            if (mSavedData.size > position) {
                try {
                    val obj = JSONObject(mSavedData[position])
                    // The opt readers fill gaps with defaults: a missing orderID or businesstype
                    // shows as 0, and a missing string shows as empty.
                    mOrderID?.setText(obj.optLong("orderID").toString())
                    mBillNumber?.setText(obj.optString("billNO").toString())
                    mBusType?.setText(obj.optInt("businesstype").toString())
                    mMerchantID?.setText(obj.optString("merchantID").toString())
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
        mClearButton?.setOnClickListener {
            mSavedData.clear()
            mAdapter?.notifyDataSetChanged()
        }
        mSubmitButton?.setOnClickListener {
            val orderIDStr = mOrderID?.text?.toString()
            val billNoStr = mBillNumber?.text?.toString()
            val busType = mBusType?.text?.toString()
            val merchantID = mMerchantID?.text?.toString()
            val obj = JSONObject()
            // A non-numeric or empty order ID makes toLong throw, so the key is left out rather
            // than sent as text; businesstype is handled the same way.
            try {
                obj.put("orderID", orderIDStr?.toLong())
            } catch (t: Throwable) {
            }
            obj.put("billNO", billNoStr)
            try {
                obj.put("businesstype", busType?.toInt())
            } catch (t: Throwable) {}
            obj.put("merchantID", merchantID)
            val param = obj.toString()
            // The request is stored before it is sent, so it stays in the history whatever the
            // call returns.
            saveToList(param)
            if (mRequestType?.checkedRadioButtonId == R.id.payv2_test_select_refund_native) {
                callNative(param)
            } else {
                callCRN(param)
            }
        }
    }

    /**
     * Exact duplicates are skipped. Once the stack holds 9 entries, pop removes the top, which is
     * the most recently pushed entry, before the new one is pushed. With 9 entries, a new request
     * therefore replaces the ninth, and the size stays at 9.
     */
    private fun saveToList(param: String) {
        if (mSavedData.contains(param)) {
            return
        }
        if (mSavedData.size > 8) {
            mSavedData.pop()
        }
        mSavedData.push(param)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        ThreadUtils.runOnBackgroundThread {
            // The stack is written in push order, bottom first, which is the order in which addAll
            // in onCreate restores it.
            val arr = JSONArray(mSavedData.toArray())
            PayKVStorageUtil.setString(
                    "ctrip_payment_setting", REFUND_TEST_KEY, arr.toString())
        }
    }

    private fun callNative(param: String) {
        // A dialog with resultMsg appears only when the first callback value parses as JSON with
        // code 0. Other codes show nothing, and a parse failure is only logged. onError always
        // shows a fixed error dialog.
        Bus.callData(context, "payment/showRefund", param, object : BusCallback {
            override fun onSuccess(vararg obj: Any?) {
                if (obj.isNotEmpty()) {
                    try {
                        val obj = JSONObject(obj[0].toString())
                        if (obj.optInt("code") == 0) {
                            PayDialog(
                                    title = "退款结果",
                                    content = "${obj.optString("resultMsg")}",
                                    okBtnStr = "确定"
                            ).setOnClickListener { popUp, action ->
                                popUp.dismiss()
                            }.show(activity, "REFUND_DIALOG")
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }

            override fun onError(s: String?, vararg obj: Any?) {
                PayDialog(
                        title = "错误",
                        content = "数据解析异常",
                        okBtnStr = "确定"
                ).setOnClickListener { popUp, actionNum ->
                    popUp.dismiss()
                }.show(activity, "REFUND_DIALOG")
            }
        })
    }

    private fun callCRN(param: String) {
        // Opens the refund page of the payment React Native bundle from the activity CtripPayInit
        // reports as current, passing the request JSON as its argument.
        PayJumpUtil.jumpToRNPage(CtripPayInit.currentActivity, "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=RefundPage&isTransparentBg=YES", param)
    }

    /**
     * Backed directly by the fragment's stack instead of ArrayAdapter's own list, so getCount is
     * overridden to return the stack size. Each row is a new TextView showing the raw JSON string,
     * and convertView is not reused.
     */
    class MyAdapter(context: Context, val data: Stack<String>) : ArrayAdapter<String>(context, 0) {

        override fun getCount(): Int {
            return data.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = TextView(context)
            textView.text = data[position]
            return textView
        }
    }
}
