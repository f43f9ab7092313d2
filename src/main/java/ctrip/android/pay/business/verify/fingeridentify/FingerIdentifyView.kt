/*
 * Builds the fingerprint prompt view and runs its two animations: a scan bar that sweeps down and
 * back in a loop, and an error hint that pops in with a bounce and later hides itself. The
 * animations are created once in the constructor and reused. getFingerView inflates a fresh layout
 * each time and stores its scan bar and error hint, so the other methods act on the latest
 * inflated view and do nothing before the first call.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

class FingerIdentifyView {

    //动画
    private var mScanAnimation: TranslateAnimation? = null
    private var mErrorAnimation: ScaleAnimation? = null

    private var mScanBar: ImageView? = null
    internal var mErrorHint: TextView? = null
    /**
     * Time in milliseconds after which the hint may be hidden. It starts at 0, and each
     * showErrorHint call moves it forward.
     */
    private var mErrorHintDeadline = 0L

    constructor(context: Context) {
        initAnimation(context)
    }

    /**
     * 动画
     */
    private fun initAnimation(context: Context?) {
        if (context == null) return

        //计算位移动画起始坐标
        val intrinsicHeight = PayResourcesUtil.getDrawable(R.drawable.pay_bg_scan)?.intrinsicHeight ?: 0
        // Travel distance of the scan bar. If ViewUtil.dp2px throws an Exception or Error, it
        // falls back to 0, which leaves the bar with no vertical travel.
        val SCREEN_HEIGHT_DP = try {
            ViewUtil.dp2px(56f)
        } catch (e: Exception) {
            0
        } catch (e: Error) {
            0
        }
        // The bar starts half its drawable height above its place and ends the travel distance
        // lower. For a drawable 40 px tall and a distance of 150 px, it moves from -20 to 130 px;
        // a missing drawable counts as height 0.
        mScanAnimation = TranslateAnimation(0f, 0f, (-intrinsicHeight / 2).toFloat(), (SCREEN_HEIGHT_DP - intrinsicHeight / 2).toFloat())
                .apply {
                    // The inner interpolator moves the bar down in the first half of each 1500 ms
                    // cycle and back up in the second, so the INFINITE repeats never jump back to
                    // the start.
                    interpolator = LinearInterpolator()
                }
        mScanAnimation?.setDuration(scanDuration.toLong())
        mScanAnimation?.repeatCount = Animation.INFINITE

        // Grows the hint from nothing to full size around its own centre over 500 ms, ending with
        // a bounce.
        mErrorAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                .apply {
                    interpolator = BounceInterpolator()
                }
        mErrorAnimation?.setDuration(errorPopUpDuration.toLong())
    }


    /**
     * 指纹界面
     */
    fun getFingerView(context: Context?,
                      allowPassword: Boolean,
                      hint: String?,
                      cancelEvent: CtripDialogHandleEvent,
                      callPasswordDialogEvnet: CtripDialogHandleEvent): View? {
        if (context == null) return null
        val view = LayoutInflater.from(context).inflate(R.layout.pay_finger_dialog_layout, null)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // A null or blank hint keeps the text the layout already has.
        if (!hint.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.pay_input_pwd_hint_textview).text = hint
        }

        mErrorHint = view.findViewById(R.id.errorhint)
        mErrorHint?.visibility = View.INVISIBLE

        view.findViewById<TextView>(R.id.pay_cancel_password_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                cancelEvent.callBack()
                PayLogUtil.logTrace("c_pay_giveup_continue", null)
            }
        })
        val payCommitPassswordBtn = view.findViewById<TextView>(R.id.pay_commit_password_btn)
        payCommitPassswordBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callPasswordDialogEvnet.callBack()
            }
        })
        mScanBar = view.findViewById(R.id.scan_bar)
        val payPasswordBtnDivider = view.findViewById<TextView>(R.id.pay_password_btn_divider)
        // Without password fallback, both the password button and its divider are removed from the
        // layout, not merely hidden.
        if (!allowPassword) {
            payCommitPassswordBtn.visibility = View.GONE
            payPasswordBtnDivider.visibility = View.GONE
        }
        return view
    }

    /**
     * 开始扫描动画
     */
    fun startScanAnimation() {
        mScanBar?.startAnimation(mScanAnimation)
    }

    /**
     * 设置错误提示的显隐性
     */
    fun setErrorHintVisibility(visibility: Int) {
        mErrorHint?.visibility = visibility
    }

    /**
     * 显示错误提示
     */
    fun showErrorHint() {
        mErrorHint?.visibility = View.VISIBLE
        mErrorHint?.startAnimation(mErrorAnimation)
        // Deadline of the latest call; a delayed runnable hides the hint only once this time
        // has passed.
        val l = System.currentTimeMillis() + errorHintShowDuration
        mErrorHintDeadline = l
        // Example: calls at 0 ms and 1500 ms set the deadline to 3500 ms. The first runnable fires
        // at 2000 ms, finds the deadline not yet reached and does nothing; the second one hides
        // the hint at 3500 ms.
        mErrorHint?.postDelayed(object : Runnable {
            override fun run() {
                if (System.currentTimeMillis() >= mErrorHintDeadline) {
                    mErrorHint?.visibility = View.INVISIBLE
                }
            }
        }, errorHintShowDuration.toLong()
        )
    }

    inner class LinearInterpolator : Interpolator {
        override fun getInterpolation(input: Float): Float {
            // Maps progress to a triangle: 0.25 gives 0.5, 0.5 gives 1 and 0.75 gives 0.5. The
            // animation therefore reaches its end point at mid-duration and is back at its start
            // by the end.
            return if (input <= 0.5f) {
                2 * input
            } else {
                2 * (1 - input)
            }
        }
    }

    companion object {
        /**
         * 扫描动画时长
         */
        private const val scanDuration = 1500
        /**
         * 错误提示动画时长
         */
        private const val errorPopUpDuration = 500
        /**
         * 错误提示显示时长
         */
        private const val errorHintShowDuration = 2000
    }

}
