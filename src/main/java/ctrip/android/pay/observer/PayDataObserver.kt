/*
 * Adapts java.util.Observer to a typed callback. update uses safe casts, so an observable or
 * argument of another type reaches updateView as null.
 */
package ctrip.android.pay.observer

import ctrip.android.pay.view.viewmodel.PayInfoModel

import java.util.Observable
import java.util.Observer

/**
 * 支付方式 观察者
 */
abstract class PayDataObserver : Observer {
    override fun update(o: Observable?, arg: Any?) {
        updateView(o as? UpdateSelectPayDataObservable, arg as? PayInfoModel)

    }

    /**
     * 界面更新方法
     */
    abstract fun updateView(
        o: UpdateSelectPayDataObservable?,
        payInfoModel: PayInfoModel?
    )

}
