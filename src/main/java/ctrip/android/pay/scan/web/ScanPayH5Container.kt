/*
 * Activity that hosts the scan-to-pay page: it builds ScanPayH5Fragment from the launch bundle and
 * registers it with the fragment manager under the base H5 fragment tag.
 */
package ctrip.android.pay.scan.web

import android.os.Bundle

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.view.h5.view.H5Container
import ctrip.android.view.h5.view.H5Fragment

class ScanPayH5Container : H5Container() {
    override fun initFragment(bundle: Bundle?) {
        h5Fragment = ScanPayH5Fragment(bundle)
        CtripFragmentExchangeController.initFragment(supportFragmentManager, h5Fragment, H5Fragment.TAG)
    }
}
