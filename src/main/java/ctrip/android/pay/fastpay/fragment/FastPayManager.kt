/*
 * Picks the payment method the fast-pay sheet opens with and then shows that sheet. goFastPay
 * first tries the first entry of bindSelectPaytypeList, which maps either to a third-party type by
 * its paymentWayID or to a bound card matched by id. A legal cacheSelectPayType can then replace
 * the chosen type. If that attempt fails, or bindPayResult is 7, it falls back to the first bound
 * card with bit 1 of cardBitmap set. Every step writes into cacheBean.selectedPayInfo, and
 * goFastPayWithSelectedPayType reads that object to build the fragment.
 */
package ctrip.android.pay.fastpay.fragment

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.ViewHolderUtil
import ctrip.android.pay.foundation.util.CreditCardUtil

object FastPayManager {
    fun goFastPay(context: FragmentActivity, mCacheBean: FastPayCacheBean) {
        // Because of short-circuit evaluation, a bindPayResult of 7 skips buildFastPaySelectPayWay
        // entirely, so the cached-type override is neither applied nor cleared on that path.
        if ((mCacheBean.bindPayResult == 7 || !(buildFastPaySelectPayWay(mCacheBean)))) {
            buildFastPayDefaultPayWay(mCacheBean)
        }
        goFastPayWithSelectedPayType(context, mCacheBean)
    }

    fun goFastPayWithSelectedPayType(context: FragmentActivity, mCacheBean: FastPayCacheBean) {
        ViewHolderUtil.buildAgreementData(mCacheBean)
        ViewHolderUtil.buildWalletData(mCacheBean, context)
        val selectPayType = mCacheBean.selectedPayInfo.selectPayType
        // A selectPayType of 0 gives the main tag and skips selectPaymentWay; any other value is
        // applied through selectPaymentWay first.
        val tag = if (selectPayType == 0) {
            "pay_main_quickpay"
        } else {
            FastPayUtils.selectPaymentWay(mCacheBean, mCacheBean.selectedPayInfo.selectPayType, mCacheBean.selectedPayInfo.selectedCard)
            "pay_quickpay"
        }
        // Existing half-screen fragments are removed before the new FastPayFragment is added with
        // the same cache bean.
        PayHalfFragmentUtil.removeHalfScreenAllFragment(context.supportFragmentManager)
        val fastPayFragment = FastPayFragment.newInstance(tag)
        PayHalfFragmentUtil.go2FastPayHalfFragment(context.supportFragmentManager, fastPayFragment, mCacheBean)
    }

    /**
     * 设置默认支付方式
     * @return 是否成功
     */
    private fun buildFastPaySelectPayWay(cacheBean: FastPayCacheBean): Boolean {
        var result = false
        if (!CommonUtil.isListEmpty(cacheBean.bindSelectPaytypeList)) {
            val info = cacheBean.bindSelectPaytypeList[0]
            // The third-party branch runs when the recommendation has an illegal string id and a
            // numeric id of 0, or when no card is bound at all.
            if ((CreditCardUtil.isIllegalsCardinfoId(info.sCardInfoId) && info.cardInfoId == 0) || !cacheBean.cardBinded) {
                //智能推荐存在两种情况（两个都要求为非银行卡且，未绑卡），根据paymentWayId来计算
                result = buildThirdSelectPay(cacheBean, info.paymentWayID)
            } else {
                //智能推荐的是银行卡
                for (cardInfo in cacheBean.bankCardInfo.bindCardList) {
                    // A card matches by its string id when that id is legal, or by its numeric id
                    // when that id is non-zero; the first match in bindCardList wins.
                    if ((cardInfo.sCardInfoId == info.sCardInfoId && !CreditCardUtil.isIllegalsCardinfoId(info.sCardInfoId))
                            || (info.cardInfoId != 0 && cardInfo.cardInfoId == info.cardInfoId)) {
                        cacheBean.selectedPayInfo.selectedCard = cardInfo.clone()
                        cacheBean.selectedPayInfo.selectPayType = 2
                        result = true
                        break
                    }
                }
            }
        }
        //覆盖推荐支付方式
        if (cacheBean.cacheSelectPayType != -1 && FastPayUtils.isCachePayTypeLegal(cacheBean)) {
            cacheBean.selectedPayInfo.selectPayType = cacheBean.cacheSelectPayType
            cacheBean.cacheSelectPayType = -1
        }
        return result
    }

    /**
     * 绑卡内智能推荐第三方支付的情况
     */
    private fun buildThirdSelectPay(cacheBean: FastPayCacheBean, selectPaymentWayID: String): Boolean {
        var result = true
        // Branches are tried in order with case-insensitive id checks, so for id "loanpay" with
        // loan supported the type becomes 1024 even if other ways are supported.
        when {
            FastPayOperateUtil.isSupportTakeSpend(cacheBean) && selectPaymentWayID.equals("LoanPay", true) -> cacheBean.selectedPayInfo.selectPayType = 1024
            FastPayOperateUtil.isSupportWeChat(cacheBean) && isSupportPayWay(cacheBean, selectPaymentWayID, "WechatQuick") -> cacheBean.selectedPayInfo.selectPayType = 256
            FastPayOperateUtil.isSupportAliPay(cacheBean) && isSupportPayWay(cacheBean, selectPaymentWayID, "AlipayQuick") -> cacheBean.selectedPayInfo.selectPayType = 128
            FastPayOperateUtil.isWalletShowColumn(cacheBean) && "Wallet".equals(selectPaymentWayID, true) -> cacheBean.selectedPayInfo.selectPayType = 1
            else -> result = false
        }
        return result
    }

    /**
     * 支持快捷支付里面的微信支付宝信用用
     */
    private fun isSupportPayWay(cacheBean: FastPayCacheBean, selectPaymentWayID: String, brandID: String): Boolean {
        var i = 0
        // Only the first entry whose paymentWayID matches decides; its brandId must equal brandID,
        // and no matching entry gives false.
        while (i < cacheBean.thirdPayInfoList.size) {
            if (selectPaymentWayID.equals(cacheBean.thirdPayInfoList[i].paymentWayID, true)) {
                return cacheBean.thirdPayInfoList[i].brandId.equals(brandID, true)
            }
            i++
        }
        return false
    }

    /**
     * 设置默认的银行卡支付方式
     */
    private fun buildFastPayDefaultPayWay(cacheBean: FastPayCacheBean) {
        // With no bound card, or no card with bit 1 set, selectedPayInfo is left unchanged.
        if (cacheBean.cardBinded) {
            for (card in cacheBean.bankCardInfo.bindCardList) {
                //快捷支付，找一张可用的卡
                if ((card.cardBitmap and 1) == 1) {
                    cacheBean.selectedPayInfo.selectedCard = card.clone()
                    cacheBean.selectedPayInfo.selectPayType = 2
                    break
                }
            }
        }
    }
}
