/*
 * Picks tag display models from the server list for three payment items: take-spend by matching
 * brandId, digital currency by category containing pay type 40, and trip points by category
 * containing pay type 23. A null list or no match sets null; digital currency is skipped when its
 * model is null.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

object TagUtils {
     fun buildTagList(cardCacheBean: PaymentCacheBean, tagShowList: ArrayList<TagShowModel>?) {
        // find returns the first matching tag, so later duplicates are ignored.
        cardCacheBean.takeSpendViewModel.tagShowModel = tagShowList?.run { find { it.brandId ==
                cardCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.brandId}}
        cardCacheBean.digitalCurrencyViewModel?.apply { tagShowModel = tagShowList?.run { find { PaymentType.containPayType(it.category, 40) } } }
        cardCacheBean.payTripPointInfo.tagShowModel=tagShowList?.find { PaymentType.containPayType(it.category, 23) }

    }
}
