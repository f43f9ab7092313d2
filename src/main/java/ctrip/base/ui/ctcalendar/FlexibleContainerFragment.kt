/*
 * Hosts a CRNBaseFragment inside this fragment's layout and passes it the URL given to newInstance
 * under the key "CRNURLKey". The child is built and attached each time this fragment's view is
 * created.
 */
package ctrip.base.ui.ctcalendar

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import ctrip.android.calendar.R
import ctrip.android.reactnative.CRNBaseFragment

class FlexibleContainerFragment : Fragment(R.layout.fragment_flexible_container) {
    companion object {

        /**
         * The URL from the latest newInstance call; each instance reads its own URL
         * from its arguments.
         */
        private var toUrl = ""

        private const val ARG_CRN_URL = "CRNURLKey"

        /**
         * The URL is stored twice: in this instance's arguments and in the shared companion field
         * that each later call overwrites.
         */
        fun newInstance(crnUrl : String): FlexibleContainerFragment {
            this.toUrl = crnUrl
            return FlexibleContainerFragment().apply {
                arguments = Bundle().apply { putString(ARG_CRN_URL, crnUrl) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initCRNFragment()
    }


    private fun initCRNFragment() {
        val crnFragment = CRNBaseFragment()
        val bundle = Bundle()

        // Uses the instance's own argument first. The shared companion value is read only when
        // arguments are missing.
        val url = arguments?.getString(ARG_CRN_URL) ?: toUrl
        bundle.putString("CRNURLKey", url)
        crnFragment.arguments = bundle
        Log.d("DebugCalendarActivity","initCRNFragment: ${ url }")
        // Runs synchronously. Replace drops any child already in crn_container, so a recreated
        // view still holds a single CRN child.
        childFragmentManager.beginTransaction().replace(R.id.crn_container, crnFragment).commitNowAllowingStateLoss()
    }
}
