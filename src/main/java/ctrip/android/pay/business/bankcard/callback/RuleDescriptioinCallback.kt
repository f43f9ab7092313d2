package ctrip.android.pay.business.bankcard.callback

import ctrip.common.view.CtripServiceFragment

/**
 * @Description: 规则面板回调
 */
interface RuleDescriptioinCallback {
    /**
     * 跳转规则说明页面
     */
    fun go2DescriptionRuleFragment(height: Int, fragment: CtripServiceFragment)
}
