/*
 * Hosts FetchPkgFragment in this activity's layout. The fragment is added only on a first
 * creation. When the activity is recreated with saved state, the fragment manager restores the
 * existing fragment, and adding another would stack a duplicate under the same tag.
 */
package ctrip.android.devtools.console.activity

import android.content.Context
import android.os.Bundle

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.devtools.R
import ctrip.android.devtools.pkg.FetchPkgFragment

class ConsolePackageActivity : CtripBaseActivity() {
    lateinit private var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_console_package)
        context = this
        if (savedInstanceState == null) {
            val pkgFragment = FetchPkgFragment()
            supportFragmentManager?.let {
                CtripFragmentExchangeController.initFragment(
                    it,
                    pkgFragment,
                    FetchPkgFragment.TAG
                )
            }
        }
    }
}
