/*
 * Base class for pay sheets shown as a half-screen panel. onCreate picks an IPayUIInit strategy.
 * onCreateView wraps the subclass's content view in a PayHalfScreenView built from the protected
 * configuration fields, and onViewCreated wires the title buttons and then hands the parent
 * container to that strategy. The configuration fields are read only when the view is built, so
 * they must be set beforehand, through the setters or in initParams. Back runs the strategy's
 * goBack before the fragment pops, while close asks the PayHomeHalfScreenFragment found under its
 * class-name tag to remove the whole sheet.
 */
package ctrip.android.pay.business.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout

import ctrip.android.basebusiness.pageid.UbtPage
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.ivew.IUiTemplate
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayHalfScreenInit
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * Implementing IOnKeyBackEvent routes the hardware back key into clickKeyBack through
 * consumeKeyBackEvent.
 */
abstract class PayBaseHalfScreenFragment : CtripServiceFragment(), IOnKeyBackEvent, IUiTemplate {

    /**
     * Passed to both PayHalfScreenView and the strategy's onCreateView; it stays 0 unless a
     * subclass assigns it before onCreateView.
     */
    protected var windowHeight: Int = 0

    /**
     * The JVM getter is renamed so that it does not clash with the explicit getMRootView function
     * below.
     */
    @get:JvmName("rootViewValue")
    protected var mRootView: PayHalfScreenView? = null

    /** The sheet view (title, content, bottom button) for subclasses and pages that fill it. */
    fun getMRootView(): PayHalfScreenView? = mRootView

    var mParentView: ViewGroup? = null

    // 是否有返回按钮和关闭按钮
    @JvmField
    var isHomeFragment = false

    fun setHomeFragment(isHome: Boolean) { isHomeFragment = isHome }

    protected var isInputView = false

    var mWindowIsNeedWhiteColor = false

    protected var mDialogContextResId = R.string.pay_alert_pay_again

    protected var mPositiveTxtResId = R.string.pay_fast_continue_pay

    protected var mIsDirectClose = false

    /**
     * btnType 是按钮的样式的选择
     */
    @JvmField
    protected var btnType = 0

    fun setBtnType(type: Int) { btnType = type }
    /**
     * 是否显示 底部的button按钮
     */
    @JvmField
    protected var mIsHaveBottom = true

    fun setMIsHaveBottom(isHaveBottom: Boolean) { mIsHaveBottom = isHaveBottom }
    /**
     * 底部按钮的文案
     */
    protected var mBottomText = PayResourcesUtil.getString(R.string.pay_riskctrl_confirm)  //按钮文案
    /**
     * 底部按钮上部的marginTop
     */
    protected var mBottomTopMarginDPId = R.dimen.DP_25 //间距
    /**底部的RelativeLayout参数*/
    @JvmField
    protected var mBottomLayoutParams: RelativeLayout.LayoutParams? = null

    fun setMBottomLayoutParams(params: RelativeLayout.LayoutParams?) { mBottomLayoutParams = params }

    /**
     * 是否有title
     */
    protected var mIsHaveTitle = true

    /**
     * 是否有从父类的高度到这个半屏的高度
     */
    protected var mFromHeight = 0


    @JvmField
    protected var uiType = ""

    /**
     * Must be called before onCreate, because getPayUIInit reads uiType there, and "FULL_PAGE"
     * leaves the fragment with no strategy at all.
     */
    fun setUiType(type: String) { uiType = type }

    protected var mIsLoading = false

    protected var mIsRetainAlert = false

    /**
     * Holds the button text saved by showPayLoading so that hidePayLoading can restore it.
     */
    protected var mBottomOriginalStr: CharSequence? = ""

    protected var mNoticeView: View? = null

    /**
     * While this is empty, showPayLoading keeps the button's current text.
     */
    protected var bottomViewLoadingText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData(savedInstanceState)
        // The strategy is chosen once, after initData, so isHomeFragment and uiType must already
        // be set, and the home-fragment lookup needs the activity attached.
        mIPayUIInit = getPayUIInit()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    open fun initParams() {

    }

    override fun initPresenter() {
    }

    abstract fun initContentView(): View?

    // 内容区域展示的底部区域的高度
    protected var mContentHeight = ViewUtil.dp2px(450f)

    protected var mShowNotice: Boolean? = false
    protected var mIsOverScreenWidth: Boolean? = false

    protected var mInstallmentDescView: View? = null
    protected var mShowInstallmentDesc: Boolean? = false



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mFromHeight comes from the arguments written by setFromHeight and falls back to 0 when
        // absent.
        arguments?.let {
            mFromHeight = it.getInt("fromHeight", 0)
        }

        initPresenter()
        // Subclasses fill the configuration fields here, before they are read just below.
        initParams()
        // initContentView must return a view here, or the !! throws.
        val contentView = initContentView()!!
        // A null mIsOverScreenWidth is passed as true.
        mRootView = PayHalfScreenView(context!!,
                contentView,
                mIsHaveTitle,
                mIsHaveBottom,
                mBottomText,
                mBottomTopMarginDPId,
                btnType,
                mBottomLayoutParams,
                getContentHeight(),
                isInputView,
                windowHeight,
                mShowNotice,
                mNoticeView,
                mIsOverScreenWidth ?: true,
                mInstallmentDescView)
        // The container is looked up in the activity by id; when it is missing this stays null and
        // onViewCreated skips the strategy.
        mParentView = activity?.findViewById(R.id.pay_half_screen_content_parent)
        mIPayUIInit?.onCreateView(mParentView, mRootView, getContentHeight(), windowHeight, getPayMaxHalfScreenViewHeight())
        return mRootView
    }

    private var mIPayUIInit: IPayUIInit? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initTitle()
        initView()

        // Without the parent container, the strategy's entry step is skipped.
        if (mParentView == null) return
        mIPayUIInit?.onViewCreated(mParentView as ViewGroup, checkHeight(), getContentHeight(), mFromHeight)
    }

    /**
     * 默认是返回按钮，还是close按钮
     */
    private fun initTitle() {
        // For example, a home sheet that is not FULL_PAGE hides its back icon and keeps close; a
        // FULL_PAGE or non-home sheet hides close and keeps back.
        if (isHomeFragment && uiType != "FULL_PAGE") {
            mRootView?.titleView?.setBackSvgShow(View.INVISIBLE)
        } else {
            mRootView?.titleView?.setCloseSvgVisibility(View.INVISIBLE)
        }
    }

    /**
     * 给标题上面的两个按钮设置点击事件
     */
    private fun initListener() {
        mRootView?.titleView?.setBackSvgClickListener { clickKeyBack() }?.setCloseSvgClickListener { clickCloseIcon() }
    }

    open fun getPayUIInit(): IPayUIInit? {
        if (uiType == "FULL_PAGE") {
            return null
        }
        // A child sheet reuses the strategy of the home sheet's current content fragment, so both
        // sheets animate alike; otherwise a new PayHalfScreenInit is used.
        return getHomePayUIInit() ?: PayHalfScreenInit()
    }

    private fun getHomePayUIInit(): IPayUIInit? {
        // Only non-home fragments look up the home sheet; the home sheet itself falls through to
        // its own default.
        if (!isHomeFragment) {
            val mHalfHomeFragment = PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager) as PayHomeHalfScreenFragment?
            if (mHalfHomeFragment != null && mHalfHomeFragment is PayHomeHalfScreenFragment) {
                val mContentFragment = mHalfHomeFragment.mContentFragment
                if (mContentFragment != null) {
                    return mContentFragment.getPayUIInit()
                }
            }
        }
        return null

    }

    open fun clickKeyBack() {
        // 返回事项， 是弹出UI
        goBack()
    }


    open fun clickCloseIcon() {
        // 关闭事情，所有的都推返回
        removeHalfFragment()

    }

    open fun removeAllFragment() {
        removeHalfFragment()
    }

    /**
     * 通过半屏首页 Fragment 移除半屏
     */
    private fun removeHalfFragment() {
        // The home sheet is found under the tag equal to its class name, and nothing happens when
        // it is absent.
        fragmentManager?.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)?.let {
            if (it is PayHomeHalfScreenFragment) {
                it.removeFragment()
            }
        }
    }

    protected fun setResetParentViewCallBack(callBack: CtripDialogHandleEvent?) {
        // Hands the callback to the home sheet, which owns the parent container's reset.
        fragmentManager?.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)?.let {
            if (it is PayHomeHalfScreenFragment) {
                it.setRestParentViewCallback(callBack)
            }
        }
    }

    fun setFromHeight(height: Int) {
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments?.putInt("fromHeight", height)
    }

    override fun goBack() {
        if (mIPayUIInit == null) {
            super.goBack()
            return
        }
        // super.goBack is passed as a lambda so that the strategy decides when the real pop
        // happens, after its height change or animation.
        mIPayUIInit?.goBack(mParentView, mRootView, checkHeight(), getContentHeight(), mFromHeight) { super.goBack() }
    }

    /**
     * 是否进行高度变化
     */
    private fun checkHeight(): Boolean {
        // For example, fromHeight 600 with content 450 gives true, so the height changes; 450 with
        // 450 gives false; 0 gives false.
        return mFromHeight > 0 && mFromHeight != getContentHeight()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mIPayUIInit?.onHiddenChanged(mRootView, hidden)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The super result is discarded; with no strategy this returns null, which means no custom
        // animation.
        super.onCreateAnimation(transit, enter, nextAnim)
        return mIPayUIInit?.onCreateAnimation(activity, mParentView, mRootView, transit, enter, nextAnim)
    }

    open fun getContentHeight() = mContentHeight

    fun setContentHeight(contentHeight: Int) {
        mContentHeight = contentHeight
    }

    fun getPayRootView() = mRootView

    @get:JvmName("payRootViewValue")
    val payRootView: PayHalfScreenView? get() = mRootView

    private var mPaySuccessCallBack: CtripDialogHandleEvent? = null

    /** Runs when the pay-success hook animation on the bottom button has finished. */
    fun setPaySuccessCallBack(callback: CtripDialogHandleEvent?) {
        mPaySuccessCallBack = callback
    }

    /** Pay succeeded: the bottom button shows the hook icon; without a hook icon the callback runs at once. */
    fun showHookIcon() {
        val bottomView = mRootView?.getBottomView()
        // If either the bottom view or the callback is null, the check below sees no hook callback
        // and runs mPaySuccessCallBack right away, which does nothing when it is null.
        bottomView?.setHookIconCallBack(mPaySuccessCallBack)
        if (bottomView?.getHookIconCallBack() == null) {
            mPaySuccessCallBack?.callBack()
            return
        }
        bottomView.showPayHookIconAndStartAnim()
    }

    /** Shows the loading state on the bottom button (its loading text, if any) and blocks touches. */
    open fun showPayLoading() {
        // mIsLoading and setLoading(true) mark the sheet as busy until hidePayLoading clears both.
        mIsLoading = true
        mRootView?.setLoading(true)
        mRootView?.getBottomView()?.apply {
            // The original text is saved before any loading text replaces it, so it can be
            // restored later.
            mBottomOriginalStr = getTextView()?.text
            if (bottomViewLoadingText.isNotEmpty()) setTextView(bottomViewLoadingText)
            showPayInfoLoadingViewAndStartAnim()
        }
    }

    /** Ends the loading state and puts the button's text back. */
    open fun hidePayLoading() {
        mIsLoading = false
        mRootView?.setLoading(false)
        mRootView?.getBottomView()?.apply {
            hidePayInfoLoadingViewAndStopAnim()
            // This restores whatever showPayLoading saved; if loading was never shown, the text
            // set here is the initial empty string.
            getTextView()?.text = mBottomOriginalStr
        }
    }
    override fun getUbtPageType() = UbtPage.UbtPageType.VIEW

    /**
     * 获取从顶部到半屏具体内容View的高度
     * @return 从顶部到半屏具体内容View的高度
     */
    open fun getContentTopMargin(): Int {
        return 0
    }

    open fun getPayMaxHalfScreenViewHeight(): Int {
        return 0
    }

    /**
     * Always returns true, so the back key is handled only through clickKeyBack and never passed
     * on.
     */
    override fun consumeKeyBackEvent(): Boolean {
        clickKeyBack()
        return true
    }

    open fun customTag(): String? {
        return null
    }
}
