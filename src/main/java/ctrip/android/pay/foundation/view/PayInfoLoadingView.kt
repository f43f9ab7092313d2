/*
 * Shows an SVG icon in one of two color and source pairs, switching between them as loading starts
 * and stops. setResource stores both pairs, and updateDrawableState draws whichever pair matches
 * mLoading. startLoading and stopLoading flip that flag, redraw, start or clear the animation and
 * notify the optional listener. The LoadingProgressListener callbacks route into these methods,
 * but only while the view is attached to a window.
 */
package ctrip.android.pay.foundation.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.Views
import ctrip.foundation.ProguardKeep

@ProguardKeep
class PayInfoLoadingView : SVGImageView, LoadingProgressListener {

    /**
     * Until setResource is called, the colors and resource ids are all 0, so a redraw before then
     * passes 0 to both SVG setters.
     */
    private var mLoading: Boolean = false
    @ColorInt
    private var mNormalColor: Int = 0
    private var mNormalResId: Int = 0
    @ColorInt
    private var mLoadingColor: Int = 0
    private var mLoadingResId: Int = 0
    private var mOnLoadingChangeListener: OnLoadingChangeListener? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * 因为色值和Src都通常是成套的，所以整套set一次性绘制
     */
    fun setResource(@ColorInt normalColor: Int, @DrawableRes normalResId: Int, @ColorInt loadingColor: Int, @DrawableRes loadingResId: Int) {
        mNormalColor = normalColor
        mNormalResId = normalResId
        mLoadingColor = loadingColor
        mLoadingResId = loadingResId
        updateDrawableState()
    }

    private fun updateDrawableState() {
        val color = if (mLoading) mLoadingColor else mNormalColor
        val src = if (mLoading) mLoadingResId else mNormalResId
        setSvgPaintColor(color)
        setSvgSrc(src, context)
    }

    fun setOnLoadingChangeListener(l: OnLoadingChangeListener?) {
        mOnLoadingChangeListener = l
    }

    fun startLoading() {
        mLoading = true
        updateDrawableState()
        Views.rotateView(this)
        // The listener is notified after the redraw, so it sees the view already showing the state
        // it is told about.
        mOnLoadingChangeListener?.onLoadingChanged(this, mLoading)
    }

    fun stopLoading() {
        clearAnimation()
        mLoading = false
        updateDrawableState()
        mOnLoadingChangeListener?.onLoadingChanged(this, mLoading)
    }


    interface OnLoadingChangeListener {
        fun onLoadingChanged(payInfoLoadingView: PayInfoLoadingView?, isLoading: Boolean)
    }

    override fun dismissProgress() {
        if (isAttachedToWindow) {
            //页面可能退出了，不显示动画等UI逻辑
            stopLoading()
        }
    }

    override fun showProgress() {
        if (isAttachedToWindow) {
            //页面可能退出了，不显示动画等UI逻辑
            startLoading()
        }
    }
}
