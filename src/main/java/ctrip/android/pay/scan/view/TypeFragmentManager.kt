/*
 * Passes a Serializable request object and a result callback into a fragment. getInstance stores
 * the object under "VIEW_DATA" in a new arguments Bundle and sets the callback field.
 * BaseTypeFragment.initData then reads that object back as its type parameter.
 */
package ctrip.android.pay.scan.view

import android.os.Bundle

import ctrip.common.view.CtripServiceFragment

import java.io.Serializable

class TypeFragmentManager private constructor() {

    companion object {

        fun <T : Serializable, ReturnData, SuperFragment : BaseTypeFragment<T, ReturnData>> getInstance(fragment: SuperFragment,
                                                                                                        requestData: T, callBacker: ViewModelCallBacker<ReturnData>): SuperFragment {

            val arguments = Bundle()
            // Any arguments the fragment already had are replaced by this new Bundle.
            fragment.arguments = arguments
            arguments.putSerializable("VIEW_DATA", requestData)
            // The callback is kept in a plain field rather than in the Bundle, so it is not saved
            // along with the arguments.
            fragment.mViewDataCallBacker = callBacker

            return fragment
        }

    }

    open class BaseTypeFragment<T : Serializable, ReturnData> : CtripServiceFragment() {

        @Suppress("UNCHECKED_CAST")
        fun initData(): T? {
            val arguments = arguments

            val obj = if (arguments != null) arguments.getSerializable("VIEW_DATA") else null
            try {
                // Returns null when the key is missing or the value is not Serializable. The cast
                // to T is unchecked because of type erasure, so a value of the wrong type only
                // fails later, where the caller uses it.
                if (obj !is Serializable) return null

                return obj as T
            } catch (e: Throwable) {
                e.printStackTrace()
                return null
            }

        }

        var mViewDataCallBacker: ViewModelCallBacker<ReturnData>? = null
    }

}
