/*
 * Turns java.util.Observer callbacks into a typed updateView call. The observable is passed only
 * when it is UpdateSelectPayDataObservable, and the argument only when it is a PayInfoModel;
 * otherwise each is null.
 */
package ctrip.android.payv2.observer

import ctrip.android.payv2.view.viewmodel.PayInfoModel

import java.util.Observable
import java.util.Observer

abstract class PayDataObserver : Observer {
    override fun update(o: Observable?, arg: Any?) {
        if (o is UpdateSelectPayDataObservable) {
            updateView(o, if (arg is PayInfoModel) {
                arg
            } else {
                null
            })
        } else {
            updateView(null, if (arg is PayInfoModel) {
                arg
            } else {
                null
            })
        }
    }

    abstract fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?)
}
