/*
 * Ties a presenter's lifetime to the fragment: onCreate asks the subclass for a presenter, runs
 * the onCreatePresenter hook and then attaches the fragment itself as the view, while onDestroy
 * detaches the presenter and drops the reference.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle

import ctrip.android.pay.business.common.CommonPresenter

/**
 * 支付PresenterFragment，默认实现onCreate、onDestroy时回调 Presenter 创建，绑定，解绑和销毁。
 * @param V 管理的View泛型
 */
abstract class PaymentPresenterFragment<V, P : CommonPresenter<V>> : PayBaseFragment() {

    protected var mPresenter: P? = null

    /**
     * 根据需要创建对应的presenter实例
     */
    abstract fun createPresenter(): P?

    protected open fun onCreatePresenter() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true

        createPresenterInternal()
    }

    private fun createPresenterInternal() {
        // 创建对应的presenter并与view进行绑定
        mPresenter = createPresenter()
        // When createPresenter returns null, both the hook and attachView are skipped, so a
        // subclass can run without a presenter.
        if (mPresenter == null) {
            return
        }
        onCreatePresenter()
        mPresenter?.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mPresenter != null) {
            mPresenter?.detachView()
            mPresenter = null
        }
    }
}
