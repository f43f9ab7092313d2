/*
 * Builds a bottom-anchored sheet dialog whose height is a fixed share of the screen. It uses
 * either a titled layout with an optional right title, bottom button and content view, or a full
 * mode that shows only the custom content and a close icon. Builder collects the options and hands
 * them to the full constructor, which stores them and then calls createViews once to inflate, size
 * and wire the layout. Clicks go to OnOptViewClickListener. Showing, left-icon, bottom-button and
 * cancel events are logged as UBT traces with a biztype and a layout type.
 */
package ctrip.android.basecupui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.android.basecupui.R
import ctrip.android.basecupui.utils.BitmapUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil
import java.util.LinkedHashMap
import kotlin.math.roundToInt

public class PopupDialog : Dialog {

    /**
     * Dismiss-type values written into the close trace: logHide receives TYPE_CANCEL from the left
     * icon, TYPE_COMPLETE from the bottom button and TYPE_MASK from the cancel listener.
     */
    companion object ConstsHolder {
        const val TYPE_CANCEL = "canclebutton"
        const val TYPE_MASK = "mask"
        const val TYPE_COMPLETE = "complete"
        const val TYPE_GESTURE = "gesture"
    }

    /**
     * 气泡处理方式，默认为WEAK；
    WEAK-弱处理：右标题使用popup_dialog_rightTitle_font_color1；
    STRONG-强处理：右标题使用popup_dialog_rightTitle_font_color2
     */
    public enum class HandleType {
        WEAK,
        STRONG

    }

    /**
     * 气泡内容区位置（占屏幕高度比例），默认为HALF；包括TOP、HALF和LOW
    TOP-大于半屏：94%
    HALF-半屏：65%
    LOW-低于半屏：40%
     */
    public enum class PositionType {
        LOW,
        HALF,
        TOP

    }

    /**
     * Callbacks for the three controls; createViews attaches them only when a listener is given,
     * and none of the click handlers dismisses the dialog, so the implementer must do so.
     */
    interface OnOptViewClickListener {
        //关闭
        fun optLeft()

        //右上角
        fun optRight()

        //底部按钮
        fun optBottom()
    }


    /**
     * These constructors skip createViews, so a dialog made this way gets no content view, sizing
     * or trace wiring from this class.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, themResId: Int) : super(context, themResId)

    /**
     * Builder class for creating PopupDialog.
     */
    class Builder {

        // Defaults match the dialog's own: WEAK handling, HALF height, no bottom button, normal
        // mode.
        private var bizType: String? = null
        private var handleType: HandleType = HandleType.WEAK
        private var positionType: PositionType = PositionType.HALF
        private var mainTitle: String? = null
        private var rightTitle: String? = null
        private var mainContentView: View? = null
        private var showBottomButton: Boolean = false
        private var isFullMode: Boolean = false
        private var optListener: OnOptViewClickListener? = null
        // Must be set through setContext before build; reading it uninitialized throws
        // UninitializedPropertyAccessException.
        private lateinit var context: Context

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setBizType(bizType: String): Builder {
            this.bizType = bizType
            return this
        }

        fun setShowBottomButton(showBottomButton: Boolean): Builder {
            this.showBottomButton = showBottomButton
            return this
        }


        fun setMainTitle(mainTitle: String?): Builder {
            this.mainTitle = mainTitle
            return this
        }


        fun setRightTitle(rightTitle: String?): Builder {
            this.rightTitle = rightTitle
            return this
        }

        fun setHandleType(handleType: HandleType): Builder {
            this.handleType = handleType
            return this
        }

        fun setPositionType(positionType: PositionType): Builder {
            this.positionType = positionType
            return this
        }

        fun setMainContentView(mainContentView: View?): Builder {
            this.mainContentView = mainContentView
            return this
        }

        fun setIsFullMode(isFullMode: Boolean): Builder {
            this.isFullMode = isFullMode
            return this
        }

        fun setOptListener(optListener: OnOptViewClickListener?): Builder {
            this.optListener = optListener
            return this
        }

        // Each call creates a new dialog with its views already built; one mainContentView cannot
        // go into two built dialogs at once, since a view may have only one parent.
        fun build(): PopupDialog {
            return PopupDialog(
                context = context,
                mainTitle = mainTitle,
                bizType = bizType,
                rightTitle = rightTitle,
                handleType = handleType,
                positionType = positionType,
                mainContentView = mainContentView,
                showBottomButton = showBottomButton,
                isFullMode = isFullMode,
                optListener = optListener
            )
        }
    }


    /**
     * Assigned by the full constructor before createViews runs; bizType starts as an empty string
     * here, but the Builder passes null unless setBizType was called.
     */
    private var bizType: String? = ""
    private var handleType: HandleType = HandleType.WEAK
    private var positionType: PositionType = PositionType.HALF
    private var mainTitle: String? = null
    private var rightTitle: String? = null
    private var mainContentView: View? = null
    private var showBottomButton: Boolean = false
    private var isFullMode: Boolean = false
    /**
     * The public view references are filled by createViews from the inflated layout and stay null
     * if an id is not found.
     */
    var optListener: OnOptViewClickListener? = null
    var mainTitleTv: TextView? = null
    var rightTitleTv: TextView? = null
    var leftIcon: FrameLayout? = null
    var contentContainer: FrameLayout? = null
    var bottomOptButton: Button? = null
    var fullModeCustomContainer: FrameLayout? = null


    /**
     * The fields must be assigned before createViews, which reads them to choose the mode, texts,
     * colours and height.
     */
    constructor(
        context: Context,
        bizType: String?,
        mainTitle: String?,
        rightTitle: String?,
        handleType: HandleType,
        positionType: PositionType,
        mainContentView: View?,
        showBottomButton: Boolean,
        isFullMode: Boolean,
        optListener: OnOptViewClickListener?
    ) : super(context, R.style.CtripPopupDialog) {
        this.bizType = bizType
        this.mainTitle = mainTitle
        this.rightTitle = rightTitle
        this.handleType = handleType
        this.positionType = positionType
        this.mainContentView = mainContentView
        this.showBottomButton = showBottomButton
        this.isFullMode = isFullMode
        this.optListener = optListener
        createViews()

    }

    /**
     * Runs once from the constructor; changing the fields afterwards does not rebuild the views.
     */
    private fun createViews() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.basecupui_ctrip_popup_dialog_layout, null)

        // Fraction from positionType: LOW 0.4, HALF 0.65, otherwise TOP 0.94; a 2000 px screen
        // with HALF gives 1300 px, then rounded to the nearest int.
        val contentHeight =
            DeviceUtil.getScreenHeight() * (if (positionType == PositionType.LOW) 0.4f else if (positionType == PositionType.HALF) 0.65f else 0.94f)
        val parems = ViewGroup.LayoutParams(
            DeviceUtil.getScreenWidth(),
            contentHeight.roundToInt()
        )
        view.layoutParams = parems


        mainTitleTv = view.findViewById(R.id.main_title_tv)
        leftIcon = view.findViewById(R.id.left_icon_iv)
        rightTitleTv = view.findViewById(R.id.right_title_tv)
        contentContainer = view.findViewById(R.id.custom_content_container)
        bottomOptButton = view.findViewById(R.id.bottom_opt_btn)
        fullModeCustomContainer = view.findViewById(R.id.full_mode_custom_container)
        // Full mode hides both titles and the bottom button and puts the content in its own
        // container; the left icon is not hidden and gets a rendered background.
        if (isFullMode) {
            fullModeCustomContainer?.visibility = View.VISIBLE
            var cancelBitmap: BitmapDrawable? = null
            var cancelView =
                View.inflate(context, R.layout.popup_dialog_cancel_round_bg, null)
            // The cancel layout is rendered to a bitmap and used as the left icon background; if
            // no bitmap comes back, the icon keeps its layout background.
            var bit =
                BitmapUtil.fromView(cancelView)?.bitmap
            if (bit != null) {
                cancelBitmap = BitmapDrawable(context.resources, bit)
            }
            if (cancelBitmap != null) {
                leftIcon?.background = cancelBitmap
            }

            mainTitleTv?.visibility = View.GONE
            rightTitleTv?.visibility = View.GONE
            bottomOptButton?.visibility = View.GONE

            if (mainContentView != null) {
                fullModeCustomContainer?.addView(
                    mainContentView,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }


        } else {
            // A null or empty title leaves the layout's text unchanged; otherwise the whole string
            // is made bold with a span from 0 to its length.
            if (!StringUtil.isEmpty(mainTitle)) {
                val spannable = SpannableString(mainTitle)
                val span = StyleSpan(android.graphics.Typeface.BOLD)
                mainTitle?.let { spannable.setSpan(span, 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                mainTitleTv?.text = spannable
            }
            if (!StringUtil.isEmpty(rightTitle)) {
                val spannable = SpannableString(rightTitle)
                val span = StyleSpan(android.graphics.Typeface.BOLD)
                rightTitle?.let { spannable.setSpan(span, 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                rightTitleTv?.text = spannable
                // Colour follows handleType: STRONG uses color2 and WEAK uses color1, applied only
                // when a right title is set.
                rightTitleTv?.setTextColor(
                    when (handleType) {
                        HandleType.STRONG -> context.resources.getColor(R.color.popup_dialog_rightTitle_font_color2)
                        HandleType.WEAK -> context.resources.getColor(R.color.popup_dialog_rightTitle_font_color1)
                    }
                )
            }
            // The button is only ever made visible here; when showBottomButton is false its
            // visibility is whatever the layout defines.
            if (showBottomButton) {
                bottomOptButton?.visibility = View.VISIBLE
            }
            if (mainContentView != null) {
                contentContainer?.addView(
                    mainContentView,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        // Without a listener no click handlers are attached, so clicks on the left icon, right
        // title and button are neither forwarded nor logged. The handlers read optListener at
        // click time, so it must stay non-null after construction.
        if (optListener != null) {

            leftIcon?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    logHide(TYPE_CANCEL)
                    optListener!!.optLeft()
                }
            })

            // Right-title clicks are forwarded without a close trace, unlike the left icon and the
            // bottom button.
            rightTitleTv?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    optListener!!.optRight()
                }
            })

            bottomOptButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    logHide(TYPE_COMPLETE)
                    optListener!!.optBottom()
                }
            })
        }
        // Anchors the window to the bottom at full screen width with x 0 and the fixed y offset,
        // then passes the updated attributes to onWindowAttributesChanged.
        if (window != null) {
            window?.let {
                val lp = it.attributes
                lp.x = 0
                lp.y = -1000
                lp.width = DeviceUtil.getScreenWidth()
                lp.gravity = Gravity.BOTTOM
                it.attributes = lp
                onWindowAttributesChanged(lp)
            }

        }
        // Content is sized to the same screen width and rounded height as the root's layout
        // params.
        setContentView(
            view,
            ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(), contentHeight.roundToInt())
        )
        // Touching outside cancels the dialog, and the cancel listener records it as TYPE_MASK; a
        // cancel from the back key is logged the same way.
        setCanceledOnTouchOutside(true)
        setOnCancelListener {
            logHide(TYPE_MASK)
        }
    }

    /**
     * The trace is sent after super.show. The type is image in full mode; otherwise it is basis
     * with no right title and no button, bottom whenever the button shows, and top with a right
     * title and no button. A non-null but empty rightTitle still counts as top.
     */
    public override fun show() {
        super.show()

        val map = LinkedHashMap<String, Any?>()
        map.put("biztype", bizType)
        map.put("type", if (isFullMode) "image" else if (rightTitle == null && !showBottomButton) "basis" else if (showBottomButton) "bottom" else if (rightTitle != null && !showBottomButton) "top" else null)
        UBTLogUtil.logTrace("o_platform_halfscreenview_call",map)
    }

    /**
     * Builds the same biztype and type entries as show, adds how the dialog was closed, and sends
     * them as the dismiss trace; it does not dismiss the dialog itself.
     */
    private fun logHide(dismissTypeStr: String?) {
        val map = LinkedHashMap<String, Any?>()
        map.put("biztype", bizType)
        map.put("type", if (isFullMode) "image" else if (rightTitle == null && !showBottomButton) "basis" else if (showBottomButton) "bottom" else if (rightTitle != null && !showBottomButton) "top" else null)
        map.put("dismisstype", dismissTypeStr)
        UBTLogUtil.logTrace("c_platform_halfscreenview_dismiss",map)
    }
}
