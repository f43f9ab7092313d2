/*
 * Builds a vertical failure placeholder: an error picture every time, then an optional bold title
 * and an optional retry button, each centered horizontally with a 12dp gap above it. Nothing is
 * built in the constructor, so the caller must call initView after creating the view, and a second
 * call appends a second set of children.
 */
package com.ctrip.apm.uiwatch

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.service.R
import ctrip.foundation.ProguardKeep
import ctrip.foundation.util.DeviceUtil

/**
 * 单页面检测失败 View
 */
@ProguardKeep
class CTUIWatchRetryView(context: Context) : LinearLayout(context) {
    /**
     * A null mainTitle or buttonText skips that child entirely, so the view may hold only the
     * picture.
     */
    fun initView(mainTitle: String?, buttonText: String?, btnClickListener: View.OnClickListener?) {
        setOrientation(VERTICAL)
        val pictureImageView = ImageView(context)
        pictureImageView.setImageDrawable(context.getDrawable(R.drawable.common_icon_load_error))
        // Sizes go through DeviceUtil.getPixelFromDip, so the 125dp square scales with screen
        // density.
        val pictureParam = LayoutParams(
            DeviceUtil.getPixelFromDip(125f),
            DeviceUtil.getPixelFromDip(125f)
        )
        pictureParam.gravity = Gravity.CENTER_HORIZONTAL
        addView(pictureImageView, pictureParam)
        if (mainTitle != null) {
            val mainTitleView = TextView(context)
            mainTitleView.text = mainTitle
            mainTitleView.gravity = Gravity.CENTER
            // A long title is clipped to two lines ending in an ellipsis rather than growing and
            // pushing the button down.
            mainTitleView.maxLines = 2
            mainTitleView.ellipsize = TextUtils.TruncateAt.END
            mainTitleView.setTextColor(Color.parseColor("#333333"))
            mainTitleView.setTypeface(Typeface.DEFAULT_BOLD)
            mainTitleView.textSize = 17f
            val mainTitleParam = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            mainTitleParam.gravity = Gravity.CENTER_HORIZONTAL
            mainTitleParam.topMargin = DeviceUtil.getPixelFromDip(12f)
            addView(mainTitleView, mainTitleParam)
        }
        if (buttonText != null) {
            val button = Button(context)
            button.text = buttonText
            button.textSize = 13f
            button.setTextColor(Color.WHITE)
            button.background = button.context.getDrawable(R.drawable.common_retry_btn_background)
            button.gravity = Gravity.CENTER
            // Only horizontal padding is set; the fixed 30dp height in buttonParam sets the
            // vertical size, and the WRAP_CONTENT width grows with the text plus 18dp on each
            // side.
            button.setPadding(
                DeviceUtil.getPixelFromDip(18f),
                0,
                DeviceUtil.getPixelFromDip(18f),
                0
            )
            // The wrapper allows a null listener: the button still takes clicks, but a click then
            // does nothing.
            val btnClickListenerWrapper = View.OnClickListener { v -> btnClickListener?.onClick(v) }
            button.setOnClickListener(btnClickListenerWrapper)
            val buttonParam = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DeviceUtil.getPixelFromDip(30f)
            )
            buttonParam.gravity = Gravity.CENTER_HORIZONTAL
            buttonParam.topMargin = DeviceUtil.getPixelFromDip(12f)
            addView(button, buttonParam)
        }
    }
}
