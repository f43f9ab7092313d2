/*
 * Holds what one payment-method row shows: titles, card and bank fields, logos, tag, discount
 * lists and the selected and disabled flags. Only payType is fixed at construction, and every
 * other field is set freely afterwards.
 */
package ctrip.android.payv2.business.viewmodel

import android.view.View
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.business.ViewModel

class PayTypeModel (val payType: Int): ViewModel() {
    var subTitle: CharSequence? = null//副标题
    var title: CharSequence? = null//主标题
    var titleDesc: CharSequence? = null//主标题后描述
    var isDisableStatus: Boolean = false//显示disable状态（半透明情况）

    var isSelected: Boolean = false//view item选中状态（status为Choose状态）
    var lastSelectDiscount: PayDiscountInfo?=null

    var bankCode: String? = null
    var cardNo: CharSequence? = null
    var bankName: CharSequence? = null
    var discountInfoList: ArrayList<PayDiscountItemModel>? = null//银行卡类支付方式展开优惠区域优惠信息,
    var extendView: View? = null//添加View

    var isShowTagModel = false//是否展示TagView
    var tagModel: TagShowModel? = null

    //营销跳转处用
    var isTripPointOpen: Boolean = false
    var notAvailableDiscounts: ArrayList<PayDiscountInfo>? = null//不可用优惠
    var discountInformationModels: ArrayList<PayDiscountInfo>? = null//银行卡类支付方式展开优惠区域优惠信息,
    var discountInformationModel: PayDiscountInfo? = null//银行卡类支付方式展开优惠区域优惠信息,
    /**
     * This is a nullable Boolean that starts as false, so null remains a third state that differs
     * from false.
     */
    var needLoading: Boolean?=false//营销跳转处用
    /**
     * Starts as an empty list, while the other discount lists start as null.
     */
    var newCardDiscountList: ArrayList<PayDiscountInfo>? = ArrayList()//营销跳转新卡用
    var foreignCardDesc: CharSequence? = null

    var brandId: String? = null

    var rule: CharSequence? = null//银行卡类支付方式右上角教育规则
    var isHideChangePayway: Boolean = false//是否隐藏变更支付方式

    var payTypeLogo: PayLogo? = null//付款方式图标
    var titleRightLogo: PayLogo? =null
    var switchText: CharSequence? =null//变更支付方式图标右侧文字
    /**
     * Set once in init from payType and never reassigned after that.
     */
    private val titleLength :Int//title过长标志

    var payInfoModel: PayInfoModel?=null

    var descriptionTitle:String?=null
    var descriptionContent:String?=null

    init {
        // For example, payType 2 gives 13, and any other value, such as 1, gives 16.
        titleLength = if (payType == 2) 13 else 16
    }
}
