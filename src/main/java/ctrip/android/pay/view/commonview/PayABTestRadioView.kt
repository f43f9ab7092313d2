/*
 * A four-option A–D radio group whose choice is persisted through PaySPUtil under a key read from
 * the view's XML attributes. Construction inflates the layout, reads the title and store key, and
 * checks the button matching the stored letter. It then attaches the listener, so each later
 * selection writes its letter back under the same key.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PaySPUtil

class PayABTestRadioView : LinearLayout{
    private var radioRoot: RadioGroup? = null
    private var radioA : RadioButton? = null
    private var radioB : RadioButton? = null
    private var radioC : RadioButton? = null
    private var radioD : RadioButton? = null
    /**
     * This holds the value of payV2_ab_store_key, which is null when the attribute is absent; it
     * is passed to PaySPUtil as is.
     */
    private var storeKey : String? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.payv2_abtest_view, this)

        // initView must fill the radio fields and storeKey before initRadioListener reads the
        // stored letter and checks a button.
        initView(attrs)
        initRadioListener()
    }

    private fun initView(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayV2ABTestRadioView)
        var abTestTitle = typedArray.getString(R.styleable.PayV2ABTestRadioView_payV2_ab_title)
        storeKey = typedArray.getString(R.styleable.PayV2ABTestRadioView_payV2_ab_store_key)
        // Both strings are read before recycling, because the TypedArray must not be used
        // afterwards.
        typedArray.recycle()

        findViewById<TextView>(R.id.payv2_ab_title)?.text = abTestTitle

        radioRoot = findViewById<RadioGroup>(R.id.payv2_ab_root)
        radioA = findViewById<RadioButton>(R.id.payv2_a)
        radioB = findViewById<RadioButton>(R.id.payv2_b)
        radioC = findViewById<RadioButton>(R.id.payv2_c)
        radioD = findViewById<RadioButton>(R.id.payv2_d)
    }

    private fun initRadioListener() {
        // The restore runs before the listener is attached, so checking a button here does not
        // write the value back. A stored value outside A–D leaves no button checked.
        when (getStoreValue()) {
            "A" -> radioA?.isChecked = true
            "B" -> radioB?.isChecked = true
            "C" -> radioC?.isChecked = true
            "D" -> radioD?.isChecked = true
        }

        // Ids other than the four buttons, such as -1 when the group is cleared, store nothing.
        radioRoot?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.payv2_a -> updateStoreValue("A")
                R.id.payv2_b -> updateStoreValue("B")
                R.id.payv2_c -> updateStoreValue("C")
                R.id.payv2_d -> updateStoreValue("D")
            }
        }
    }

    private fun updateStoreValue(value : String){
        PaySPUtil.setInfoToPaySP(storeKey, value)
    }

    private fun getStoreValue() : String {
        // When nothing is stored, "A" is the default, and the elvis operator also covers a null
        // return. For example, with no saved value the result is "A" and radioA is checked.
        val resultValue = PaySPUtil.getInfoInPaySP(storeKey, "A")

        return resultValue ?: "A"
    }
}
