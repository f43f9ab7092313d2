/*
 * Holds the display and coupon state for one entry in a payment method list. The entry is keyed by
 * the immutable payType given at construction. Most other fields are mutable and start null, false
 * or empty, so readers must cope with missing values. Payment details such as labels, logos, card
 * and bank data, and the selected and disabled flags sit apart from the coupon data: the last
 * chosen discount, the available and unavailable discount lists and the tag. Only the private
 * title length depends on payType.
 */
package ctrip.android.pay.business.viewmodel

import android.view.View
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.business.ViewModel

/**
 * 支付方式列表元素
 */
class PayTypeModel(val payType: Int) : ViewModel() {
    var isTripPointOpen: Boolean = false//是否开通会员积分功能
    var isShowTagModel: Boolean = false

    /*------------------支付方式数据------------------*/
    /**
     * 支付方式
     */
    var payInfoModel: PayInfoModel? = null
    /**
     * 支付方式图标
     */
    var payTypeLogo: PayLogo? = null
    /**
     * 标题
     */
    var title: CharSequence? = null
    /** The title the pay type was built with, restored when a discount changes it. */
    var originalTitle: CharSequence? = null
    /**
     * 截短标题
     */
    var shortTitle: CharSequence? = null
    /**
     * 副标题
     */
    var subTitle: CharSequence? = null
    /**
     * 标题右侧Logo
     */
    var titleRightLogo: PayLogo? = null
    /**
     * 标题描述
     */
    var titleDesc: CharSequence? = null
    /**
     * 品牌ID
     */
    var brandId: String? = null
    /**
     * 银行卡号
     */
    var cardNo: CharSequence? = null
    /**
     * 海外银行卡描述
     */
    var foreignCardDesc: CharSequence? = null
    /**
     * 描述标题
     */
    var descriptionTitle: String? = null
    /**
     * 描述内容
     */
    var descriptionContent: String? = null
    /**
     * 规则说明
     */
    var rule: CharSequence? = null
    /**
     * 是否显示Header提示
     */
    var headerTipView: Boolean = false
    /**
     * Kept apart from isSelected, so an entry can carry both flags at once.
     */
    var isDisableStatus: Boolean = false//禁用状态
    var bankCode: String? = null//银行code
    var bankName: CharSequence? = null//银行名称
    var switchText: CharSequence? = null
    /**
     * 是否隐藏切换支付方式
     */
    var isHideChangePayway: Boolean = false
    /**
     * 选中标志
     */
    var isSelected = false
    var reminder: String? = null
    /**
     * 可用优惠券信息
     */
    var discountInformationModel: PayDiscountInfo? = null
    /**
     * A list of discounts held alongside the single discountInformationModel above; both start
     * null and are set separately.
     */
    var discountInformationModels: ArrayList<PayDiscountInfo>? = null
    /**
     * Starts as an empty string rather than null, unlike the other text fields.
     */
    var fundDescInfo: String = ""
    var extendView: View? = null
    /*------------------优惠券数据------------------*/
    /**
     * 上次选中的优惠券
     */
    var lastSelectDiscount: PayDiscountInfo? = null
    /**
     * Holds discount item models, while notAvailableDiscounts below holds raw PayDiscountInfo;
     * both start null.
     */
    var discountInfoList: ArrayList<PayDiscountItemModel>? = null
    var notAvailableDiscounts: ArrayList<PayDiscountInfo>? = null
    /**
     * 标签展示信息
     */
    var tagModel: TagShowModel? = null
    /**
     * 是否需要loading展示
     */
    var needLoading: Boolean? = false
    /**
     * Starts as an empty list rather than null, though it can still be set to null.
     */
    var newCardDiscountList: ArrayList<PayDiscountInfo>? = ArrayList()
    /**
     * 13 when payType is 2, otherwise 16; for example, payType 1 gives 16.
     */
    private val titleLength: Int = if (payType == 2) {
        13
    } else {
        16
    }
}
