/*
 * Wraps a PayEditText in a vertical layout inflated from pay_edit_input_layout, with a title, an
 * optional country-code area, an end area and an extend area held as ViewStubs. Setup runs in a
 * fixed order. The field is inflated and wired first, then XML attributes are applied, and for
 * builder-made views the builder's values come last, so they override the XML defaults. Subclasses
 * choose what fills each stub by overriding the get…Res hooks and calling the matching protected
 * init method. Validation is a stored predicate, run against the field's current text only when
 * checkInputInfo is called.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * InputLayout 抽象
 */
open class PayEditInputView : LinearLayout {

    // 输入框
    var payEditText: PayEditText? = null
    /**
     * Each stub and view pair starts with the stub from the layout and a null view. The view is
     * set once its init method inflates the stub and then stays set, which blocks a second
     * inflation.
     */
    var endView: View? = null
    var endStub: ViewStub? = null
    var payCountryCodeView: View? = null
    var payCountryCodeStub: ViewStub? = null
    var extendView: View? = null
    var extendStub: ViewStub? = null

    // 输入校验
    private var onCheck: ((String?) -> Boolean)? = null

    constructor(mContext: Context) : this(mContext, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // for builder
    constructor(context: Context, params: PayEditInputBuilder) : this(context, null, 0) {
        // Runs after the three-argument constructor has applied attributes from a null set, so
        // every builder value is laid on top of those defaults.
        initBuilderParam(params)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = LinearLayout.VERTICAL
        // The field must exist before the XML hint and max length are applied to it.
        initView()
        initAttr(attrs)
    }

    // 设置属性
    private fun initAttr(attr: AttributeSet?) {
        // When the max-length attribute is absent it reads as -1, which setEditMaxLength skips, so
        // no limit is applied.
        val array: TypedArray =
            getContext().obtainStyledAttributes(attr, R.styleable.PayEditInputView)
        setEditHint(array.getString(R.styleable.PayEditInputView_pay_edit_input_hint))
        setEditMaxLength(
            array.getInt(
                R.styleable.PayEditInputView_pay_edit_input_max_length,
                -1
            )
        )
        // Recycled only after both values are read, because a TypedArray must not be read once it
        // is recycled.
        array.recycle()
    }

    private fun initView() {
        // Inflating with this view as root attaches the layout's children directly, so the ids
        // below are looked up inside this view.
        inflate(context, R.layout.pay_edit_input_layout, this)

        val rootView: View? = findViewById(R.id.pay_input_root)
        payEditText = findViewById(R.id.pay_input_edit)
        endStub = findViewById(R.id.pay_input_end_stub)
        extendStub = findViewById(R.id.pay_input_extend_stub)

        payEditText?.getmEditText()?.apply {
            // 替换光标样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29 and later offer a public setter for the cursor drawable.
                setTextCursorDrawable(R.drawable.pay_custom_edit_text_cursor)
            } else {
                try {
                    // Older releases have no setter, so the private TextView field holding the
                    // cursor resource is written by reflection. Any failure is swallowed and the
                    // platform cursor stays.
                    val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    field.isAccessible = true
                    field.set(this, R.drawable.pay_custom_edit_text_cursor)
                } catch (ignore: Exception) {
                }
            }
            // Mirrors the field's focus into the root's selected state, so a state-list background
            // keyed on selection can mark the focused input.
            payEditText?.onFocusListen = object : OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    rootView?.isSelected = hasFocus
                }
            }
        }

    }

    /**
     * Every value goes through the public setters, so their null handling applies: a null or
     * negative maxLength is skipped, a null maxLines becomes 1, and a null inputType leaves the
     * type unchanged. The watcher is attached before the default text is set.
     */
    private fun initBuilderParam(params: PayEditInputBuilder?) {
        params?.let {
            setEditHint(it.editHint)
            setEditTitle(it.editTitle)
            setEditMaxLength(it.maxLength)
            setEditMaxLines(it.maxLines)
            setCheckRule(it.onCheck)
            setTextWatcher(it.textWatcher)
            setEditTextStr(it.editDefaultText)
            setInputType(it.inputType)
        }
    }


    /**
     * 初始化区号View
     */
    protected fun initCountryCodeView() {
        // Does nothing when the hook returns null. Otherwise the stub is inflated only while no
        // view exists yet, since a ViewStub leaves the hierarchy once inflated and cannot be
        // inflated again.
        getCountryCodeRes()?.run {
            val viewID = R.id.pay_country_code
            payCountryCodeStub = findViewById(viewID)
            if (payCountryCodeStub != null && payCountryCodeView == null) {
                payCountryCodeStub?.layoutResource = this
                payCountryCodeView = payCountryCodeStub?.inflate()
            }
        }

    }

    /**
     * Hook for subclasses: return a layout resource to fill the country-code stub, or null to
     * leave it uninflated.
     */
    open fun getCountryCodeRes(): Int? {
        return null
    }

    /**
     * 初始化end View
     */
    protected fun initEndView() {
        // Same pattern as initCountryCodeView. PaySMSInputView calls it to place its countdown
        // button in the end slot.
        getEndStubRes()?.run {
            val viewID = R.id.pay_input_end_stub
            endStub = findViewById(viewID)
            if (endStub != null && endView == null) {
                endStub?.layoutResource = this
                endView = endStub?.inflate()
            }
        }
    }

    /**
     * Same contract as getCountryCodeRes, but for the end stub.
     */
    open fun getEndStubRes(): Int? {
        return null
    }

    /**
     * 初始化extend View
     */
    protected fun initExtendView() {
        getExtendStubRes()?.run {
            val viewID = R.id.pay_input_extend_stub
            extendStub = findViewById(viewID)
            if (extendStub != null && extendView == null) {
                extendStub?.layoutResource = this
                extendView = extendStub?.inflate()
            }
        }
    }

    open fun getExtendStubRes(): Int? {
        return null
    }

    /** The label in front of the field (pay_input_title of the layout); hidden when empty. */
    fun setEditTitle(text: String?) {
        findViewById<TextView>(R.id.pay_input_title)?.apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setEditHint(text: String?) {
        payEditText?.setEditorHint(text)
    }

    fun setEditMaxLength(length: Int?) {
        // Only lengths of zero or more reach the field, so -1, whether from XML or from the
        // builder's setMaxLength(0), means no limit.
        length?.takeIf { it >= 0 }?.let {
            payEditText?.setInputMaxLength(it)
        }
    }

    fun setEditMaxLines(lines: Int?) {
        // A null count falls back to a single line.
        payEditText?.setInputMaxLines(lines ?: 1)
    }

    fun setInputType(inputType: Int?) {
        inputType?.toInt()?.let {
            payEditText?.setInputType(it)
        }
    }

    fun setEditTextStr(text: String?) {
        payEditText?.setEditorText(text)
    }

    fun setTextWatcher(textWatcher: TextWatcher?) {
        payEditText?.setEditorWatchListener(textWatcher)
    }

    // 校验
    fun setCheckRule(onCheck: ((String?) -> Boolean)?) {
        this.onCheck = onCheck
    }

    /**
     * 触发校验
     */
    fun checkInputInfo(): Boolean {
        // With no rule set the input counts as valid. Otherwise the rule receives the field's
        // current text, which is null if the field is missing.
        return onCheck?.invoke(getInputInfo()) ?: true
    }

    /**
     * 获取输入内容
     */
    fun getInputInfo(): String? {
        return payEditText?.getEditorText()
    }

    /**
     * Builder内部类
     */
    open class PayEditInputBuilder {
        /**
         * initBuilderParam reads these fields. maxLines and textWatcher have no fluent setter and
         * are assigned directly.
         */
        var editDefaultText: String? = null
        var editHint: String? = null
        var inputType: Int? = null
        var maxLength: Int? = null
        var maxLines: Int? = null
        var onCheck: ((String?) -> Boolean)? = null
        var textWatcher: TextWatcher? = null

        fun setCheckRule(onCheck: (String?) -> Boolean): PayEditInputBuilder {
            this.onCheck = onCheck
            return this
        }
        fun setEditDefaultText(defaultText: String?): PayEditInputBuilder {
            this.editDefaultText = defaultText
            return this
        }

        var editTitle: String? = null

        fun setEditTitle(title: String?): PayEditInputBuilder {
            editTitle = title
            return this
        }

        fun setEditHint(hint: String?): PayEditInputBuilder {
            editHint = hint
            return this
        }

        fun setMaxLength(maxLength: Int?): PayEditInputBuilder {
            // Maps null and 0 to -1 so that no limit is applied. For example, setMaxLength(0)
            // stores -1, which setEditMaxLength drops, while setMaxLength(8) stores 8.
            this.maxLength = if (maxLength == null || maxLength == 0) -1 else maxLength
            return this
        }

        fun setInputType(inputType: Int): PayEditInputBuilder {
            this.inputType = inputType
            return this
        }

        /**
         * Open so that builder subclasses can return their own view type, as PaySMSInputBuilder
         * does.
         */
        open fun build(context: Context): PayEditInputView {
            return PayEditInputView(context, this)
        }

    }

}
