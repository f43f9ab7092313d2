/*
 * Implements FastPayWayProvider with fixed empty values: empty strings, false, null discount and
 * an icon built from zeros. It reads no card or discount data. Only selectPayType returns a
 * non-empty value, the same 2 that FastPayCardProviderImpl returns.
 */
package ctrip.android.pay.fastpay.provider.impl

import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

class FastPayExtensionProviderImpl : FastPayWayProvider(){
    override fun getCardInfoId(): String  = ""
    
    override fun isLimitAmount(): Boolean = false
    
    override fun payWayName(): CharSequence = ""
    
    override fun payWayRealName(): String = ""
    
    override fun supportCycleDeduct(): Boolean = false
    
    override fun payWaySubDesc(): CharSequence = ""
    
    /**
     * Both icon arguments are zero, so no resource and no flags are supplied.
     */
    override fun payIcon(): FastPayWayProvider.Icon = FastPayWayProvider.Icon(0,0)
    
    override fun maintenanceText(): CharSequence = ""
    
    override fun limitAmountText(): CharSequence = ""
    
    override fun provideDiscount(): PDiscountInformationModel? = null
    
    override fun getBrandID(): String = ""
    
    override fun isMaintenance(): Boolean = false
    
    override fun iconURL(): String  = ""
    
    override fun selectPayType(): Int = 2
}
