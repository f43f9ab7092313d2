/*
 * UI template extending the base view with presenter, view and data setup hooks.
 */
package trip.pay.sdk.base

import android.os.Bundle
import android.view.View

interface ITripPayUiTemplate : ITripPayBaseView {
    fun initPresenter();
    fun initView(): View?;
    fun initData(savedInstanceState: Bundle?);
}
