/*
 * Builds the centered choice dialog shown when the balance is not enough to pay. Each constructor
 * ends in the three-argument one, which sizes the dialog, and the base class then builds its title
 * and empty row container. A caller then calls setViewConten once it has the cache bean: it sets
 * the title, builds a list of ContainerModel rows and hands them to initContainerItems in the base
 * class, which makes one clickable view per row. All rows share one click listener, and the
 * listener tells them apart by the integer tag stored on each row view.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2

/**
 * 余额不足时的选项弹框
 */

class PayBalanceNotEnoughChoiceView : PayCenterListDialog {

    constructor(
        context: Context
    ) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // The dialog spans its parent's width less 30dp on each side and is centered; the params
        // are FrameLayout ones, so they take effect only when the parent is a FrameLayout.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.leftMargin=ViewUtil.dp2px(30F);
        layoutParams.rightMargin=ViewUtil.dp2px(30F);
        setLayoutParams(layoutParams)
    }

    /**
     * Tag values put on row views; a shared click listener compares the clicked view's tag against
     * these to know which choice was made.
     */
    companion object {

        val takespendTags: Int = 1

        val wechatHelpTags: Int = 2

        val changPaytypeTags: Int = 3

        val exitTags: Int = 4
    }

    /**
     * Row order is fixed: the optional take-spend row, then change pay type, then the exit row
     * marked as the bottom row. For example, with hasTakeSpend false only two rows are built,
     * tagged 3 and 4.
     */
    public fun setViewConten(
        cacheBean: PaymentCacheBean?,
        hasTakeSpend: Boolean,
        listener: View.OnClickListener?,
        title: String?
    ) {
        // A null, empty or whitespace-only title falls back to the default title resource.
        if (title.isNullOrBlank()) {
            setTitleText(
                PayResourcesUtil.getString(
                    R.string.payV2_card_not_enough_title
                )
            )
        } else {
            setTitleText(title)
        }
        val modelList: ArrayList<ContainerModel> = ArrayList()
        if (hasTakeSpend) {
            // The resource is a format string and the take-spend name from the cache bean is
            // filled into it; the secondary text comes from the bean's text list and is empty when
            // the bean is null.
            var formatText = resources.getString(R.string.payV2_card_not_enough_item_takespend)
            formatText = String.format(formatText, TakeSpendUtilsV2.getTakeSpendName(cacheBean))
            modelList.add(
                buildContainerModel(
                    takespendTags, formatText, cacheBean?.getStringFromTextList("31000308-2")?:"", listener
                )
            )
        }
        modelList.add(
            buildContainerModel(
                changPaytypeTags, resources.getString(R.string.pay_change_pay_type), "", listener
            )
        )
        modelList.add(
            buildContainerModel(
                exitTags, resources.getString(
                    R.string.payV2_card_not_enough_item_close), "", true, listener
            )
        )
        initContainerItems(modelList)
    }

    /**
     * Builds a normal, non-bottom row.
     */
    private fun buildContainerModel(
        tag: Int,
        mainText: String,
        secondText: String,
        clickListener: View.OnClickListener?
    ): ContainerModel {
        return buildContainerModel(tag, mainText, secondText, false, clickListener)
    }

    /**
     * Copies the arguments into a new ContainerModel; isBottom picks the bottom background and
     * plain main text when the base class builds the row view.
     */
    private fun buildContainerModel(
        tag: Int,
        mainText: String,
        secondText: String,
        isBottom: Boolean,
        clickListener: View.OnClickListener?
    ): ContainerModel {
        val model = ContainerModel()
        model.tag = tag
        model.mainText = mainText
        model.secondaryText = secondText
        model.clickListener = clickListener
        model.isBottom = isBottom
        return model
    }
}
