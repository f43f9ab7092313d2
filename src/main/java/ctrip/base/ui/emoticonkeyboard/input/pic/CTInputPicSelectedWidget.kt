/*
 * Shows one picked picture as a 44dp thumbnail with a small delete badge in its top-right corner,
 * and decides what a new picture does to it. setImageUrl is the entry point. It ignores a repeated
 * url and forgets the stored url on null. It loads a first picture at once, but for a later one it
 * opens a confirmation dialog and only replaces the picture if the user confirms. displayImage is
 * the one place that records currentImageUrl and starts the image load. updateConfirmDialog is
 * non-null only while a replace dialog is open, and either dialog button resets it.
 */
package ctrip.base.ui.emoticonkeyboard.input.pic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import ctrip.android.basecupui.dialog.CtripUIDialog
import ctrip.android.basecupui.dialog.CtripUIDialogConfig
import ctrip.android.basecupui.dialog.IBaseDialogInterface
import ctrip.android.commoncomponent.R
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils
import ctrip.base.ui.emoticonkeyboard.input.CTInputPannelWidget
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.foundation.util.threadUtils.ThreadUtils

class CTInputPicSelectedWidget(context: Context) : FrameLayout(context) {

    /**
     * Container for the thumbnail and the delete badge, offset 12dp from the left and 6dp from the
     * top of this widget.
     */
    private val flPic: FrameLayout
    private val ivImage: ImageView
    /**
     * Public, and this class sets no click listener on it.
     */
    val ivDelete: ImageView
    /**
     * Null means no picture is selected. Only displayImage sets it to a url, and only setImageUrl
     * clears it.
     */
    var currentImageUrl: String? = null
        private set
    var updateConfirmDialog: CtripUIDialog? = null
        private set
    var traceManager: EmoticonKeyboardTraceManager? = null

    init {
        //添加PIC Frame
        flPic = FrameLayout(context).apply {
            EmoticonKeyboardUtils.setViewCorners(
                this,
                getDpF(4)
            )
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = getDp(12)
                topMargin = getDp(6)
            }
            layoutParams = lp
            this@CTInputPicSelectedWidget.addView(this)
        }
        //添加 图片
        ivImage = ImageView(context).apply {
            // A 44dp square. At density 3 this is 132 pixels.
            val dimens = getDp(44)
            layoutParams = FrameLayout.LayoutParams(dimens, dimens)
            flPic.addView(this)
        }
        //添加删除按钮
        ivDelete = ImageView(context).apply {
            setImageResource(R.drawable.emoticon_keyboard_pic_delete_ic)
            val padding = getDp(2)
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#B3000000"))
                // Only the bottom-left corner is rounded, which is the badge corner that faces
                // into the picture. At density 2 the array is [0,0,0,0,0,0,8,8].
                setCornerRadii(
                    getCornerRadiusArray(
                        0f, 0f, 0f, getDpF(
                            4
                        )
                    )
                )
            }
            val dp12 = getDp(12)
            layoutParams = FrameLayout.LayoutParams(dp12, dp12)
                .apply {
                    // Right gravity with no vertical gravity places the badge in the top-right
                    // corner of the 44dp frame.
                    gravity = Gravity.RIGHT
                }
            flPic.addView(this)
        }
    }

    /**
     * isShow only decides whether the selected-picture show trace fires. widget gets its
     * updateViewVisible(true) call after either dialog button.
     */
    fun setImageUrl(imageUrl: String?, isShow: Boolean, widget: CTInputPannelWidget) {
        // 判断与已经选择的图片地址是否一样
        if (imageUrl == currentImageUrl) {
            return
        }

        // 图片地址为空的话就是清空图片
        if (imageUrl == null) {
            currentImageUrl = null
            return
        }

        // 还没添加过图片就直接加，添加过就提醒是否替换
        if (currentImageUrl != null) {
            updateConfirmDialog?.dismiss()
            updateConfirmDialog = CtripUIDialog(
                context,
                CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL)
                    .apply {
                        setTitle("是否清空当前图片并重新添加")
                        setPrimaryBtnText("确定")
                        setMinorBtn0Text("取消")
                        setPrimaryBtnClickListener(object : IBaseDialogInterface.IbuttonOnClickListener {
                            override fun onClick() {
                                // Uses the imageUrl and isShow captured from the call that opened
                                // this dialog.
                                displayImage(imageUrl, isShow)
                                traceManager?.traceInputPannelPicUpdateDialogUpdateClick()
                                updateConfirmDialog = null
                                // Posted rather than called inline, so it runs after this click
                                // handler has returned.
                                ThreadUtils.post {
                                    widget.updateViewVisible(true)
                                }
                            }
                        })
                        setMinorBtn0ClickListener(object : IBaseDialogInterface.IbuttonOnClickListener {
                            override fun onClick() {
                                // 取消（置空）
                                traceManager?.traceInputPannelPicUpdateDialogCancleClick()
                                updateConfirmDialog = null
                                ThreadUtils.post {
                                    widget.updateViewVisible(true)
                                }
                            }
                        })
                    }
            ).apply {
                show()
            }
            traceManager?.traceInputPannelPicUpdateDialogShow()
        } else {
            displayImage(imageUrl, isShow)
        }
    }

    private fun displayImage(imageUrl: String?, isShow: Boolean) {
        if (isShow) {
            traceManager?.traceInputPannelPicSelectedShow()
        }
        currentImageUrl = imageUrl
        // The same grey drawable is used both for a failed load and for an empty uri.
        val drawable: Drawable = ColorDrawable(Color.parseColor("#eeeeee"))
        val options = DisplayImageOptions.Builder().showImageOnFail(drawable)
            .showImageForEmptyUri(drawable).setScaleType(ImageView.ScaleType.CENTER_CROP).cacheInMemory(true)
            .cacheOnDisk(true).setTapToRetryEnabled(false).build()
        val uri = Uri.parse(imageUrl)
        if (uri.scheme.isNullOrEmpty()) {
            CtripImageLoader.getInstance().displayImage("file://$imageUrl", ivImage, options)
        } else {
            CtripImageLoader.getInstance().displayImage(imageUrl, ivImage, options)
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 2.75 gives 33 + 0.5 = 33.5, which
     * truncates to 33.
     */
    private fun getDp(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Not rounded, for APIs that take float radii.
     */
    private fun getDpF(dp: Int): Float = dp * resources.displayMetrics.density

    /**
     * Each radius is written twice, as x and y, in the order top-left, top-right, bottom-right,
     * bottom-left, which is the layout GradientDrawable.setCornerRadii expects.
     */
    private fun getCornerRadiusArray(
        lt: Float = 0f,
        rt: Float = 0f,
        rb: Float = 0f,
        lb: Float = 0f
    ): FloatArray =
        floatArrayOf(lt, lt, rt, rt, rb, rb, lb, lb)
}
