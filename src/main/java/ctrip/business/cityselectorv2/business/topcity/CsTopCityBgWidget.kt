/*
 * Paints a diagonal three-colour gradient rectangle behind the image while isShowLoadingBg is
 * true. onSizeChanged rebuilds the gradient shader for the current size, and draw fills the whole
 * view with it before the image drawable is painted on top.
 */
package ctrip.business.cityselectorv2.business.topcity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import androidx.appcompat.widget.AppCompatImageView

/**
 * 网络图片加载前绘制渐变占位背景的图片组件
 */
class CsTopCityBgWidget(context: Context) : AppCompatImageView(context) {
    //控制背景绘制
    var isShowLoadingBg = true
        set(value) {
            field = value
            // Redraws at once, so turning the placeholder off shows without waiting for another
            // draw pass.
            invalidate()
        }

    //背景画笔
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //更新绘制信息
        updateDrawData()
    }

    override fun draw(canvas: Canvas) {
        // Filled before super.draw, so a loaded image covers the gradient and not the reverse.
        if (isShowLoadingBg) {
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), bgPaint)
        }
        super.draw(canvas)
    }

    /**
     * 更新绘制数据
     */
    private fun updateDrawData() {
        //更新背景渐变效果
        val width = width.toFloat()
        val height = height.toFloat()
        // No shader is built for a zero width or height; the next onSizeChanged with a real size
        // builds it.
        if (width == 0F || height == 0F) {
            return
        }
        val linearGradient = LinearGradient(
            0F,
            0F,
            width,
            height,
            intArrayOf(
                Color.parseColor("#FBFDFF"),
                Color.parseColor("#F5FAFF"),
                Color.parseColor("#EAF3FF"),
            ),
            floatArrayOf(0F, 0.5F, 1F),
            Shader.TileMode.CLAMP
        )
        bgPaint.shader = linearGradient
    }
}
