/*
 * Dialog fragment pinned to the bottom of the screen, full width and 60% of screen height, that
 * shows five console pages in a ViewPager2 with a fixed TabLayout. initView wires the close icon,
 * the pager adapter and the tab titles through TabLayoutMediator, then logs each tab selection.
 * The fragments, tabs and tabsLogType lists are matched by index, so adding a page means adding an
 * entry to all three.
 */
package ctrip.android.devtools.console

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.devtools.R
import ctrip.android.devtools.console.fragment.ConsoleBaseFragment
import ctrip.android.devtools.console.fragment.ConsoleBaseInfoFragment
import ctrip.android.devtools.console.fragment.ConsoleCustomerFragment
import ctrip.android.devtools.console.fragment.ConsoleLogFragment
import ctrip.android.devtools.console.fragment.ConsoleMoreFragment
import ctrip.android.devtools.console.fragment.ConsoleNetworkFragment
import ctrip.foundation.util.DeviceUtil

class ConsolePanel: DialogFragment() {
    companion object {
        const val TAG = "ConsolePanel"
    }
    private var closeView: IconFontView? = null
    private var tabLayout: TabLayout? = null
    private var viewPage: ViewPager2? = null
    /**
     * These fragment instances are made once per panel. Because the manager reuses the panel, the
     * same instances are reused across openings.
     */
    private var fragments: List<ConsoleBaseFragment> = arrayListOf(ConsoleBaseInfoFragment(),ConsoleNetworkFragment(), ConsoleLogFragment(), ConsoleCustomerFragment(), ConsoleMoreFragment())
    private val tabs = arrayListOf("基础信息","网络","UBT","自定义","更多")
    /**
     * The entry at each index is the log name for the tab title at the same index in tabs.
     */
    private val tabsLogType = arrayListOf("basicInfo",  "network",  "log",  "custom",  "more")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 2 is DialogFragment.STYLE_NO_FRAME.
        setStyle(2, R.style.DialogFragmentNoPaddingStyle)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.devtools_console_panel_dialog, container, false)
        initView(view)
        return view
    }
    private fun initView(rootView: View?) {
        closeView = rootView?.findViewById<IconFontView>(R.id.console_close)
        closeView?.setOnClickListener { dismiss() }
        tabLayout = rootView?.findViewById(R.id.console_tab_layout)
        tabLayout?.setTabMode(TabLayout.MODE_FIXED)
        viewPage = rootView?.findViewById(R.id.console_viewpage)
        viewPage?.setAdapter(ViewPageAdapter(this, fragments))
        // Swiping is turned off, so pages change only through the tabs.
        viewPage?.setUserInputEnabled(false)
        // The adapter must be set before attach() is called. The !! operators require both views
        // to exist in the layout, and each tab's title comes from tabs by position.
        TabLayoutMediator(tabLayout!!, viewPage!!) { tab, position -> tab.text=tabs[position]
        }.attach()
        tabLayout?.addOnTabSelectedListener(object  : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                try {
                    var position = tab!!.position
                    // The tab position indexes tabsLogType. A null tab or an out-of-range index is
                    // caught and printed.
                    var tabType = tabsLogType[position]
                    AppConsoleUtils.logTabClick(tabType,null)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })


    }

    override fun onStart() {
        super.onStart()
        //设置DialogFragment的样式
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        // The height is 60% of the screen; for example, a 2000 px screen gives a 1200 px dialog.
        params?.height =(DeviceUtil.getScreenHeight()*0.6).toInt()
        window?.attributes = params
        // Touching outside the dialog dismisses it.
        dialog?.setCanceledOnTouchOutside(true)
    }

    private fun initData() {

    }


}
