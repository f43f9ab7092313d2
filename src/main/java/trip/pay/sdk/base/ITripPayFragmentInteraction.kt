/*
 * Generic fragment callback carrying a callback name and an untyped result.
 */
package trip.pay.sdk.base

//fragment交互通用
interface ITripPayFragmentInteraction {
    fun onFragmentInteraction(callbackName: String?, result: Any?)
}
