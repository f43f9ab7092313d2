package ctrip.android.pay.fastpay.bankcard.viewmodel

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

/**
 * A card brand a discount supports (parsed from the discount's supportBrands JSON), with the
 * discount it came from. brandCatalogCode 1 debit, 2 credit; status bit 1 marks it usable.
 */
class FastPayDiscountBrandModel {
    var brandId: String? = null
    var bankName: String? = null
    var brandCatalogCode: Int = 0
    var status: Int = 0
    var discount: PDiscountInformationModel? = null
}
