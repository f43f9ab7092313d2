/*
 * Builds the camera capture screen by inflating a layout into this RelativeLayout and wiring its
 * preview, shutter, cancel, progress and tip views to the CustomCameraViewNew contract. The state
 * methods form a cycle. startLoading sets mLoading, locks cancel and dims the shutter area, and
 * showSuccess swaps the spinner for a finished image. hideLoading or showError then ends loading,
 * and reset undoes the error visuals. Loading and error flags are mirrored into CameraFocusViewNew
 * so its overlay redraws. adjustPreviewLayout resizes this view to the camera's aspect ratio, then
 * moves the tip under the focus frame.
 */
package ctrip.android.finance.cameraV2

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.finance.camera.FinanceCameraManager
import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.LogUtil

class FinanceCustomCameraViewNew : RelativeLayout, CustomCameraViewNew {

    private val TAG = "FinanceCustomCameraView"

    private val ttv: TextureView
    private val takePhotoButton: ImageView
    private val cancel: SVGImageView
    private val progressContainer: LinearLayout
    private val progressText: TextView
    private val progressLottie: LottieAnimationView
    private val progressImage: ImageView
    private val takePhotoContainer: LinearLayout
    private val takePhotoText: TextView
    private val cameraFocusView: CameraFocusViewNew
    private val tipContainer: LinearLayout
    private val tipIcon: ImageView
    private val tipText: TextView

    /**
     * True from startLoading until hideLoading or showError; showSuccess leaves it set.
     */
    private var mLoading: Boolean = false
    /**
     * Last tip passed to setTipText; showError overwrites the visible text but not this field, so
     * reset can restore it.
     */
    private var mCurrentTip: String = ""

    override val textureView: TextureView
        get() {
            return ttv
        }

    override val isLoading: Boolean
        get() = mLoading

    /**
     * This is the only constructor, so the class cannot be inflated from XML, which needs a
     * constructor taking an AttributeSet.
     */
    constructor(context: Context) : super(context)

    init {
        // Inflating with this view as root attaches the layout's children to it, and the
        // findViewById lookups below resolve within that subtree.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.payv2_custom_camera_new, this)
        ttv = view.findViewById(R.id.payv2_photo_shadow)
        takePhotoButton = view.findViewById(R.id.payv2_take_photo)
        cancel = view.findViewById(R.id.payv2_cancel_action)
        progressContainer = view.findViewById(R.id.payv2_progress_container)
        progressText = view.findViewById(R.id.payv2_progress_tip)
        progressLottie = view.findViewById(R.id.payv2_progress_lottie)
        progressImage = view.findViewById(R.id.payv2_progress_finish)
        takePhotoContainer = view.findViewById(R.id.payv2_take_photo_container)
        takePhotoText = view.findViewById(R.id.payv2_take_photo_text)
        cameraFocusView = view.findViewById(R.id.payv2_camera_focus_view)
        tipContainer = view.findViewById(R.id.payv2_tip_container)
        tipIcon = view.findViewById(R.id.payv2_tip_icon)
        tipText = view.findViewById(R.id.payv2_tip_text)
        cancel.setSvgPaintColor(context.resources.getColor(R.color.payv2_color_fffcfa))
        cancel.setSvgSrc(R.raw.payv2_quick_close, context)
    }

    override fun adjustPreviewLayout(mIsTabletExtend: Boolean) {
        // Target aspect ratio, width over height, taken from the camera manager's default size.
        val ratio =
            1F * (FinanceCameraManager.instance.DEFAULT_WIDTH) / (FinanceCameraManager.instance.DEFAULT_HEIGHT)
        var layout_width = width
        var layout_height = height
        LogUtil.d(TAG, "adjustPreviewLayout: 原始尺寸 layout_width = $layout_width, layout_height = $layout_height")
        // In tablet extend mode the current width and height are swapped before fitting.
        if (mIsTabletExtend) {
            LogUtil.d(TAG, "adjustPreviewLayout: 平板扩展模式，交换宽高为 width = $layout_height, height = $layout_width")
            //交换宽高
            val tempWidth = layout_height
            layout_height = layout_width
            layout_width = tempWidth
        }
        //当前view的宽高比
        val viewRatio = 1F * (layout_width) / layout_height
        // Shrinks whichever side is too long, so the result fits inside the current area at the
        // target ratio. For example, a 1080×1920 view with a ratio of 0.75 has a viewRatio of
        // 0.5625, so its height becomes 1080 / 0.75 = 1440. If this runs before layout, width and
        // height are 0 and the result is 0×0.
        if (viewRatio >= ratio) {
            //重置宽度
            val newWidth = (layout_height * ratio).toInt()
            LogUtil.d(TAG, "adjustPreviewLayout: 宽度调整 $layout_width -> $newWidth")
            layout_width = newWidth
        } else {
            val newHeight = (layout_width / ratio).toInt()
            LogUtil.d(TAG, "adjustPreviewLayout: 高度调整 $layout_height -> $newHeight")
            //重置高度
            layout_height = newHeight
        }
        // Fresh params replace the existing ones and center this view at the fitted size; the
        // CENTER_IN_PARENT rule only takes effect in a RelativeLayout parent.
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        layoutParams.width = layout_width
        layoutParams.height = layout_height
        layoutParams.addRule(CENTER_IN_PARENT)
        LogUtil.d(
            TAG,
            "adjustPreviewLayout: 调整后的尺寸 layout_width = $layout_width, layout_height = $layout_height, ratio = $ratio"
        )
        this.layoutParams = layoutParams
        requestLayout()
        // Posted so the tip is placed on a later main-thread turn, after the requested layout has
        // had a chance to re-measure the focus view and update its frame.
        this.post { adjustTipContainer() }
    }

    private fun adjustTipContainer(){
        val params = tipContainer.layoutParams as ViewGroup.MarginLayoutParams
        // Places the tip 10dp below the bottom edge of the focus frame, which is in the focus
        // view's own coordinates.
        params.topMargin = cameraFocusView.frameRect.bottom + ViewUtil.dp2px(10)
        tipContainer.layoutParams = params
    }

    override fun setCancelListener(listener: OnClickListener) {
        cancel.setOnClickListener(listener)
    }

    override fun setTakePhotoListener(listener: OnClickListener) {
        takePhotoButton.setOnClickListener(listener)
    }

    /**
     * Marks loading, disables cancel, dims the shutter area to 30% and hides the overlay icon
     * while uploading.
     */
    override fun startLoading() {
        mLoading = true
        progressContainer.visibility = VISIBLE
        progressText.text = context.resources.getText(R.string.pay_finance_uploading)
        progressLottie.visibility = VISIBLE
        progressImage.visibility = GONE
        cancel.isEnabled = false
        takePhotoContainer.alpha = 0.3f
        cameraFocusView.setLoading(true)
    }

    override fun hideLoading() {
        progressContainer.visibility = GONE
        cameraFocusView.setLoading(false)
        cancel.isEnabled = true
        takePhotoContainer.alpha = 1f
        mLoading = false
    }

    /**
     * Only swaps the progress text and image; the container stays visible and mLoading stays true
     * until hideLoading.
     */
    override fun showSuccess() {
        progressText.text = context.resources.getText(R.string.pay_finance_upload_finish)
        progressLottie.visibility = GONE
        progressImage.visibility = VISIBLE
    }

    override fun setCustomType(type: String) {
        cameraFocusView.setType(type)
    }

    override fun setTipText(tip: String) {
        tipText.text = tip
        mCurrentTip = tip
    }

    /**
     * Ends loading like hideLoading does, and also switches the tip, shutter image and label to
     * their error and redo versions and turns the overlay to its error look.
     */
    override fun showError(errorMsg: String) {
        progressContainer.visibility = GONE
        tipIcon.setImageResource(R.drawable.payv2_finance_tip_icon_error)
        tipText.text = errorMsg
        tipContainer.setBackgroundResource(R.drawable.payv2_finance_tip_bg)
        takePhotoButton.setImageResource(R.drawable.payv2_finance_camera)
        takePhotoText.text = context.resources.getText(R.string.pay_finance_take_photo_redo)
        cancel.isEnabled = true
        takePhotoContainer.alpha = 1f
        cameraFocusView.setError(true)
        mLoading = false
    }

    /**
     * Restores the normal tip, shutter and overlay visuals and the last tip text; progress
     * visibility, the cancel state and mLoading are left unchanged.
     */
    override fun reset() {
        tipIcon.setImageResource(R.drawable.payv2_finance_tip_icon)
        tipContainer.setBackgroundResource(0)
        takePhotoText.text = context.resources.getText(R.string.pay_finance_take_photo)
        takePhotoButton.setImageResource(R.drawable.payv2_finance_take_photo)
        cameraFocusView.setError(false)
        cameraFocusView.setLoading(false)
        tipText.text = mCurrentTip
    }
}
