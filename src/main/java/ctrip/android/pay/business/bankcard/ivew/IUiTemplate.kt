/*
 * Declares setup hooks for creating the presenter, loading data from saved state and building
 * views.
 */
package ctrip.android.pay.business.bankcard.ivew

import android.os.Bundle

interface IUiTemplate {

    fun initPresenter()

    fun initData(savedInstanceState: Bundle?)

    fun initView()


}
