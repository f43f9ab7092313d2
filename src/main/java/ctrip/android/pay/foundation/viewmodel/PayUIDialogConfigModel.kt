/*
 * Assembles the settings for a payment dialog through a chained builder. Callers set nullable
 * values on Builder, with each setter returning the same builder, then call build(), which hands
 * the builder to the private constructor. The constructor's init copies every value once and turns
 * nulls into defaults: NORMAL style, empty strings, centered content, cancelable on back, and a
 * resource color for a button color left at -1. Listeners and the multiple-button lists pass
 * through unchanged and may stay null. The model's own fields are var, so they can still be
 * changed after build().
 */
package ctrip.android.pay.foundation.viewmodel

import android.view.Gravity
import ctrip.android.basecupui.dialog.IBaseDialogInterface.IbuttonOnClickListener
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.listener.MultipleBtClickListener
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.ViewModel

class PayUIDialogConfigModel private constructor(builder : Builder) : ViewModel() {
    /**
     * Reference to the builder that made this model; setters called on it after build() change its
     * values but not the fields copied in init.
     */
    val builder: Builder = builder
    /**
     * The annotation only marks the expected constants; no code here checks the stored Int.
     */
    @DialogButtonStyle
    var buttonStyle: Int
    var positiveColor: Int
    var negativeColor: Int
    var dialogTitle : String = ""
    var positiveText : String = ""
    var negativeText : String = ""
    var contentText : String = ""
    var contentGravity: Int
    var isCanceledOnBack : Boolean
    var positiveBtnClickListener: IbuttonOnClickListener? = null
    var negativeBtnClickListener: IbuttonOnClickListener? = null
    var multipleBtClickListener: MultipleBtClickListener? = null
    var multipleBtTexts : MutableList<Pair<String?, Int?>>? = null
    var multiplebtDisTexts : MutableList<String?>? = null

    init {
        // Builder starts at NORMAL, so null only arrives through setDialogStyle(null), which also
        // ends up as NORMAL.
        buttonStyle = builder.buttonStyle ?: DialogButtonStyle.NORMAL
        // Null and -1 both select the default color, read from resources at construction: null
        // becomes -1, which picks the resource color, while 0xFF000000.toInt() is kept as given. A
        // color of -1 can therefore never be stored; negativeColor follows the same rule.
        positiveColor = if ((builder.positiveColor?:-1) == -1) PayResourcesUtil.getColor(R.color.pay_color_416ada) else builder.positiveColor?:-1
        negativeColor = if ((builder.negativeColor?:-1) == -1) PayResourcesUtil.getColor(R.color.pay_color_416ada) else builder.negativeColor?:-1
        dialogTitle = builder.dialogTitle ?: ""
        positiveText = builder.positiveText ?: ""
        negativeText = builder.negativeText ?: ""
        contentText = builder.contentText ?: ""
        positiveBtnClickListener = builder.positiveBtnClickListener
        negativeBtnClickListener = builder.negativeBtnClickListener
        multipleBtClickListener = builder.multipleBtClickListener
        multipleBtTexts = builder.multipleBtTexts
        multiplebtDisTexts = builder.multiplebtDisTexts
        contentGravity = builder.contentGravity ?: Gravity.CENTER // 内容就中间居中
        // A null passed to setCanceledOnBack_2 falls back to true, the same as the builder's
        // starting value.
        isCanceledOnBack = builder.isCanceledOnBack ?: true
    }

    /**
     * Properties have protected setters, so subclasses of this open class may assign them
     * directly, while other callers use the chainable set methods, which accept null and leave
     * defaulting to the model's init.
     */
    open class Builder() {
        @DialogButtonStyle
        var buttonStyle: Int? = DialogButtonStyle.NORMAL
            protected set
        var positiveColor: Int? = -1
            protected set
        var negativeColor: Int? = -1
            protected set
        var dialogTitle : String? = ""
            protected set
        var positiveText : String? = ""
            protected set
        var negativeText : String? = ""
            protected set
        var contentText : String? = ""
            protected set
        var contentGravity: Int? = Gravity.CENTER
            protected set
        var isCanceledOnBack : Boolean? = true
            protected set
        var positiveBtnClickListener: IbuttonOnClickListener? = null
            protected set
        var negativeBtnClickListener: IbuttonOnClickListener? = null
            protected set
        var multipleBtClickListener: MultipleBtClickListener? = null
            protected set
        var multipleBtTexts : MutableList<Pair<String?, Int?>>? = null
            protected set
        var multiplebtDisTexts : MutableList<String?>? = null
            protected set

        fun setTitle(title : String?) : Builder {
            dialogTitle = title
            return this
        }

        fun setDialogStyle(@DialogButtonStyle style:Int?): Builder {
            buttonStyle = style
            return this
        }

        fun setPositiveColor_2(color : Int?) : Builder{
            positiveColor = color
            return this
        }

        fun setNegativeColor_2(color : Int?) : Builder{
            negativeColor = color
            return this
        }

        fun setPositiveText_2(title : String?) : Builder {
            positiveText = title
            return this
        }

        fun setNegativeText_2(title : String?) : Builder {
            negativeText = title
            return this
        }

        fun setContentText_2(content : String?) : Builder {
             contentText = content
            return this
        }

        fun setContentGravity_2(gravity: Int?) : Builder {
            contentGravity = gravity
            return this
        }

        fun setPositiveClickListener(clickListener: IbuttonOnClickListener?) : Builder {
            positiveBtnClickListener = clickListener
            return this
        }

        fun setNegativeClickListener(clickListener: IbuttonOnClickListener?) : Builder {
            negativeBtnClickListener = clickListener
            return this
        }

        /**
         * Keeps the caller's list reference rather than a copy, so later edits to that list also
         * show in models built from it; null clears it.
         */
        fun setMultipleBtTexts_2(tip: MutableList<Pair<String?, Int?>>?) : Builder {
            if(multipleBtTexts == null){
                multipleBtTexts = mutableListOf()
            }
            multipleBtTexts = tip
            return this
        }

        fun setMultiplebtDisTexts_2(tip: MutableList<String?>?) : Builder {
            if(multiplebtDisTexts == null){
                multiplebtDisTexts = mutableListOf()
            }
            multiplebtDisTexts = tip
            return this
        }

        fun setMultipleClickListener(clickListener: MultipleBtClickListener?) : Builder{
            this.multipleBtClickListener = clickListener
            return this
        }

        fun setCanceledOnBack_2(isCancel : Boolean?) : Builder {
            isCanceledOnBack = isCancel
            return this
        }

        /**
         * Each call builds a new model from the current values, so one builder can produce several
         * models.
         */
        fun build(): PayUIDialogConfigModel {
            return PayUIDialogConfigModel(this)
        }
    }
}
