/*
 * Builds a read-only list of diagnostic rows for a console page. onCreateView refills infoList
 * through four section builders in a fixed order (app, user, device, page), then hands the list to
 * BaseInfoAdapter for the ListView. Each row is an AppInfoDataModel: type 0 is a section header
 * that carries only a title, and type 1 is a name/value pair. Every builder wraps its additions in
 * its own try, so a failing getter cuts its section short without stopping the sections after it.
 */
package ctrip.android.devtools.console.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import ctrip.android.basebusiness.env.Package
import ctrip.android.devtools.R
import ctrip.android.devtools.console.BaseInfoAdapter
import ctrip.android.service.clientinfo.ClientID
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.UBTLogPrivateUtil

import java.util.ArrayList
import java.util.HashMap

class ConsoleBaseInfoFragment : ConsoleBaseFragment() {
    private var appInfoListView: ListView? = null
    /**
     * Replaced by a fresh copy each time getPageMetaInfo runs, and the page section reads only
     * that copy.
     */
    private var pageMetaInfoMap: HashMap<String, Any?>? = HashMap()
    private var infoList: MutableList<AppInfoDataModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.console_baseinfo_fragment, container, false)
        appInfoListView = rootView.findViewById(R.id.app_info_list)

        // infoData must run first because it is the only builder that clears infoList. The later
        // ones only append, so reordering would drop or duplicate rows when the view is recreated.
        infoData()
        userData()
        deviceData()
        pageInfoData()

        val baseInfoAdapter = BaseInfoAdapter(context!!, infoList!!)
        appInfoListView?.setAdapter(baseInfoAdapter)

        return rootView
    }

    private fun getPageMetaInfo() {
        // Copying the returned map means later changes to it do not alter the rows. A null result
        // makes the HashMap constructor throw, and pageInfoData's catch then leaves a header with
        // no rows.
        pageMetaInfoMap = HashMap(UBTLogPrivateUtil.getPageMetaInfo())
    }

    override fun onResume() {
        super.onResume()
    }

    private fun infoData() {
        try {
            if (infoList!!.isNotEmpty()){
                infoList!!.clear()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        try {
            infoList!!.add(AppInfoDataModel(0, "App Info","", ""))
            infoList!!.add(AppInfoDataModel(1,"","buildID:", Package.getPackageBuildID()))
            infoList!!.add(AppInfoDataModel(1,"","clientID:", ClientID.getClientID()))
            infoList!!.add(AppInfoDataModel(1,"","vid:", UBTLogPrivateUtil.getUBTVid()))
            infoList!!.add(AppInfoDataModel(1,"","appVersion:", AppInfoConfig.getAppVersionName()))
            infoList!!.add(AppInfoDataModel(1,"","appInnerVersion:", AppInfoConfig.getAppInnerVersionCode()))
            infoList!!.add(AppInfoDataModel(1,"","appID:", AppInfoConfig.getAppId()))
            infoList!!.add(AppInfoDataModel(1,"","appName:", getAppNameByPackage(context!!)))
            infoList!!.add(AppInfoDataModel(1,"","sourceID:", AppInfoConfig.getSourceId()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun userData() {
        try {
            infoList!!.add(AppInfoDataModel(0, "User Info","", ""))
            infoList!!.add(AppInfoDataModel(1,"","uid:", AppInfoConfig.getUserId()?:""))
            infoList!!.add(AppInfoDataModel(1,"","auth:", AppInfoConfig.getUserAuth()?:""))
            infoList!!.add(AppInfoDataModel(1,"","udl:", AppInfoConfig.getUDL()?:""))
            infoList!!.add(AppInfoDataModel(1,"","duid:", AppInfoConfig.getDUID()?:""))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun pageInfoData() {
        try {
            infoList!!.add(AppInfoDataModel(0, "Page Info","", ""))
            getPageMetaInfo()
            if (!pageMetaInfoMap.isNullOrEmpty()){
                for (entry in pageMetaInfoMap!!.entries) {
                    // HashMap gives no fixed iteration order, so page rows may appear in any
                    // order. A null value is shown as an empty string.
                    infoList!!.add(AppInfoDataModel(1,"",entry.key + ":", (entry.value?:"").toString()))
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun deviceData() {
        try {
            infoList!!.add(AppInfoDataModel(0, "Device Info","", ""))
            infoList!!.add(AppInfoDataModel(1,"","deviceName:", DeviceUtil.getDeviceName()))
            infoList!!.add(AppInfoDataModel(1,"","romVersion:", DeviceUtil.getRomVersion()))
            infoList!!.add(AppInfoDataModel(1,"","deviceID:", DeviceUtil.getDeviceID()))
            infoList!!.add(AppInfoDataModel(1,"","systemVersion:", DeviceUtil.getSDKVersionInt().toString()))
            infoList!!.add(AppInfoDataModel(1,"","available memorySize:", getAvailableMemSize()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * The builders here use type 0 with only title set for section headers, and type 1 with only
     * name and value set for entries.
     */
    data class AppInfoDataModel(val type:Int,val title:String,val name:String,val value:String){

    }

    private fun getAvailableMemSize():String{
        var memorySize = DeviceUtil.getAvailableMemory();
        // Divides the raw count by 1024 three times and keeps two decimals, so 3221225472 becomes
        // "3.00 G". String.format uses the default locale, so the decimal separator can differ.
        return "${String.format("%.2f", memorySize*1.0/1024.0/1024.0/1024.0)} G";
    }

    private fun getAppNameByPackage(context: Context): String {
        // Fallback label returned when the package lookup or the label read throws.
        var name = "MyApp"
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName
                ,PackageManager.GET_ACTIVITIES)
            name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString()
        }catch (e:Exception){

        }
        return name
    }
}
