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
         * The URL is kept in the companion, so every instance reads whatever the latest
         * newInstance call stored.
         */
        private var toUrl = ""

        fun newInstance(crnUrl : String): FlexibleContainerFragment {
            this.toUrl = crnUrl
            return FlexibleContainerFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initCRNFragment()
    }


    private fun initCRNFragment() {
        val crnFragment = CRNBaseFragment()
        val bundle = Bundle()

        bundle.putString("CRNURLKey", toUrl)
        crnFragment.arguments = bundle
        Log.d("DebugCalendarActivity","initCRNFragment: ${ toUrl }")
        // Runs synchronously and replaces any fragment already in crn_container.
        childFragmentManager.beginTransaction().replace(R.id.crn_container, crnFragment).commitNowAllowingStateLoss()
    }
}
