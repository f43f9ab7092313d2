/*
 * Inflates the custom camera layout and exposes its parts through CustomCameraView: the
 * TextureView that receives the preview, the shutter and cancel controls, a progress state and a
 * focus overlay. adjustPreviewLayout resizes this view, centred in its parent, so its box matches
 * the 1920x1080 ratio from FinanceCameraManager. startLoading and stopLoading swap the shutter
 * button and text for a progress bar and toggle whether cancel is enabled.
 */
package ctrip.android.finance.camera

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.common.R
import ctrip.foundation.util.LogUtil

class FinanceCustomCameraView(context: Context) : RelativeLayout(context), CustomCameraView {
    private val TAG = "FinanceCameraManager"
    private val ttv: TextureView
    private val takePhotoButton: ImageView
    private val cancel: SVGImageView
    private val takePhotoProgress: ProgressBar
    private val takePhotoText: TextView
    private val cameraFocusView: CameraFocusView

    override fun adjustPreviewLayout(mIsTabletExtend: Boolean) {
        // 1920/1080 gives about 1.7778.
        val ratio = FinanceCameraManager.getInstance().DEFAULT_WIDTH * 1f / FinanceCameraManager.getInstance().DEFAULT_HEIGHT // 相机默认宽高比
        var layout_width = getWidth()       // 原始 view 宽度
        var layout_height = getHeight()     // 原始 view 高度
        
        LogUtil.d(TAG, "adjustPreviewLayout: 原始尺寸 layout_width = $layout_width, layout_height = $layout_height")
        
        // 平板扩展模式：交换宽高
        if (mIsTabletExtend) {
            val temp = layout_width
            layout_width = layout_height
            layout_height = temp
            LogUtil.d(TAG, "adjustPreviewLayout: 平板扩展模式，交换宽高为 width = $layout_width, height = $layout_height")
        }
        
        // 根据相机比例调整预览尺寸
        if (layout_width * 1f / layout_height >= ratio) {
            // view 更宽，调整宽度以匹配比例
            val originalWidth = layout_width
            layout_width = (layout_height * ratio).toInt()
            LogUtil.d(TAG, "adjustPreviewLayout: 宽度调整 $originalWidth -> $layout_width")
        } else {
            // view 更高，调整高度以匹配比例
            val originalHeight = layout_height
            layout_height = (layout_width / ratio).toInt()
            LogUtil.d(TAG, "adjustPreviewLayout: 高度调整 $originalHeight -> $layout_height")
        }
        
        // New params replace the current ones. CENTER_IN_PARENT centres the fitted box, so the
        // trimmed space is split evenly on both sides.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.width = layout_width
        params.height = layout_height
        params.addRule(CENTER_IN_PARENT)
        
        LogUtil.d(TAG, "adjustPreviewLayout: 调整后的尺寸 layout_width = $layout_width, layout_height = $layout_height, ratio = $ratio")
        setLayoutParams(params)
        requestLayout()
    }

    override fun setCancelListener(listener: OnClickListener) {
        cancel.setOnClickListener(listener)
    }

    override fun setTakePhotoListener(listener: OnClickListener) {
        takePhotoButton.setOnClickListener(listener)
    }

    override fun startLoading() {
        // Hides both shutter controls and disables cancel; stopLoading reverses exactly these four
        // changes.
        takePhotoProgress.visibility = View.VISIBLE
        cancel.isEnabled = false
        takePhotoButton.visibility = View.INVISIBLE
        takePhotoText.visibility = View.INVISIBLE
    }

    override fun stopLoading() {
        takePhotoProgress.visibility = View.GONE
        cancel.isEnabled = true
        takePhotoButton.visibility = View.VISIBLE
        takePhotoText.visibility = View.VISIBLE
    }

    override fun setCustomType(type: String) {
        cameraFocusView.setType(type)
    }

    override fun getTextureView(): TextureView {
        return ttv
    }

    init {
        // Inflating with this view as root attaches the layout to it, so findViewById on the
        // result finds the children; every child val above is assigned only here.
        val layout = LayoutInflater.from(context).inflate(R.layout.payv2_custom_camera, this)
        ttv = layout.findViewById(R.id.payv2_photo_shadow)
        takePhotoButton = layout.findViewById(R.id.payv2_take_photo)
        cancel = layout.findViewById(R.id.payv2_cancel_action)
        takePhotoProgress = layout.findViewById(R.id.payv2_take_photo_progress)
        takePhotoText = layout.findViewById(R.id.payv2_take_photo_text)
        cameraFocusView = layout.findViewById(R.id.payv2_camera_focus_view)
        // The close icon's paint colour is set before its SVG source is loaded from the raw
        // resource.
        cancel.setSvgPaintColor(context.resources.getColor(R.color.payv2_color_fffcfa))
        cancel.setSvgSrc(R.raw.payv2_quick_close, context)
    }
}
