/*
 * Contract to register under a string type and later unregister without arguments.
 */
package ctrip.android.pay.paybase.utils.interfaces

interface IPayRegister {
    // 注册接口
    fun register(type: String)

    fun unRegister()
}
