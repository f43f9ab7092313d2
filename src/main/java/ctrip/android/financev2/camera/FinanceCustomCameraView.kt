/*
 * Builds the capture screen from the payv2_custom_camera layout and exposes it through
 * CustomCameraView. A caller takes the TextureView to draw the camera preview on, attaches click
 * listeners to the shutter and close buttons, and switches a loading state on and off while a
 * photo is handled. setCustomType passes a type string on to the focus overlay.
 */
package ctrip.android.financev2.camera

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.common.R

class FinanceCustomCameraView(context: Context) : RelativeLayout(context),
    CustomCameraView {
    private val ttv: TextureView
    private val takePhotoButton: ImageView
    private val cancel: SVGImageView
    private val takePhotoProgress: ProgressBar
    private val takePhotoText: TextView
    private val cameraFocusView: CameraFocusView

    init {
        // Inflating with this as root attaches the layout to this view and returns it, so every
        // findViewById below searches this view's children.
        val view =
            LayoutInflater.from(context).inflate(R.layout.payv2_custom_camera, this)
        ttv = view.findViewById(R.id.payv2_photo_shadow)
        takePhotoButton = view.findViewById(R.id.payv2_take_photo)
        cancel = view.findViewById(R.id.payv2_cancel_action)
        takePhotoProgress = view.findViewById(R.id.payv2_take_photo_progress)
        takePhotoText = view.findViewById(R.id.payv2_take_photo_text)
        cameraFocusView = view.findViewById(R.id.payv2_camera_focus_view)
        // The close icon's paint color is set before its SVG source is loaded.
        cancel.setSvgPaintColor(context.resources.getColor(R.color.payv2_color_fffcfa))
        cancel.setSvgSrc(R.raw.payv2_quick_close, context)
    }

    override fun getTextureView(): TextureView {
        return ttv
    }

    override fun setCancelListener(listener: OnClickListener) {
        cancel.setOnClickListener(listener)
    }

    override fun setTakePhotoListener(listener: OnClickListener) {
        takePhotoButton.setOnClickListener(listener)
    }

    /**
     * While loading, the shutter and its label are hidden but keep their space (INVISIBLE), and
     * close is disabled, so neither can be clicked until stopLoading.
     */
    override fun startLoading() {
        takePhotoProgress.visibility = VISIBLE
        cancel.isEnabled = false
        takePhotoButton.visibility = INVISIBLE
        takePhotoText.visibility = INVISIBLE
    }

    override fun stopLoading() {
        // Reverses startLoading; the progress bar becomes GONE and takes no layout space.
        takePhotoProgress.visibility = GONE
        cancel.isEnabled = true
        takePhotoButton.visibility = VISIBLE
        takePhotoText.visibility = VISIBLE
    }

    override fun setCustomType(type: String) {
        cameraFocusView.setType(type)
    }
}
