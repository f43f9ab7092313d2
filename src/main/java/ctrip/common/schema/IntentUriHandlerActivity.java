/*
 * Entry activity for links opened from outside the app: it checks the incoming data URI, may stamp
 * a generated GUID onto it, routes it by kind, and finishes itself on every path. Links whose
 * scheme is "ctrip" and host is "wireless" go through IntentHandlerUtil.handleUri with
 * launchFromScheme set. CRN links open in the React Native container, other URLs that
 * StringUtil.isCtripURL accepts open in the H5 ad container, and anything else is handed to the
 * system. Each routed case picks a success or failure trace name that is passed with the link's
 * parameters to recordMarketDataFromURLParams.
 */
package ctrip.common.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.common.BaseLibInit;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IntentUriHandlerActivity extends CtripBaseActivity {

    private static final String kOutsideJumpSuccessTraceName = "o_outside_url_jump";
    public static final String kOutsideJumpFailedTraceName = "o_outside_url_jump_failed";
    private static final String GS_START_URL = "ctrip://wireless/destination";
    public static boolean isHotLanuch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null == false) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri != null == false) {
            finish();
            return;
        }

        String uriString = uri.toString();
        if ("ctrip://".equalsIgnoreCase(uriString)) {
            finish();
            return;
        }

        // A link that needs a newer app version opens the home screen instead of its target.
        if (!IntentHandlerUtil.isSupportCurrentApp(uri.toString())) {
            startHomeActivity();
            finish();
            return;
        }


        LogUtil.d("jacky,IntentUriHandlerActivity catched url = " + uri.toString());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        HashMap valueMap = CtripURLUtil.getValueMap(uri);
        String needguid = (String)valueMap.get("needguid");
        String guidtype = (String)valueMap.get("guidtype");
        // With needguid=1 and a non-empty guidtype, "&GUID=<guidtype>_<random UUID>" is appended.
        // The intent's data is replaced so handleUri reads the stamped link, and the value is also
        // stored under "guid" for the recorder.
        if(needguid != null && guidtype != null && "1".equals(needguid) && guidtype.length() > 0){
            UUID uid  = UUID.randomUUID();
            String guidValue = uid.toString();
            guidValue = guidtype + "_" + guidValue;
            StringBuilder builder = new StringBuilder();
            builder.append(uri.toString());
            builder.append("&").append("GUID").append("=").append(guidValue);
            uri = Uri.parse(builder.toString());
            valueMap.put("guid",guidValue);
            intent.setData(uri);
        }
        String adUrl = uri.toString();
        valueMap.put("adUrl",adUrl);
        String traceName = "";
        boolean handled = false;
        if (CtripURLUtil.isCRNURL(adUrl)) {
            Bus.callData(this,"reactnative/START_CRN_CONTAINER",adUrl);
            traceName = kOutsideJumpSuccessTraceName;
        } else if ("ctrip".equals(scheme) && "wireless".equals(host)) {
            if (!StringUtil.emptyOrNull(adUrl) && adUrl.startsWith(GS_START_URL)){
                Bus.callData(this,"destination/h5_to_native_action", adUrl);
                traceName = kOutsideJumpSuccessTraceName;
            }else{
                // Passing true as launchFromScheme tells the flight page-info fallback that the
                // link came from outside the app.
                handled = IntentHandlerUtil.handleUri(this, intent, true);

                CtripSchemaURL ulr = new CtripSchemaURL(uri);
                // A jump counts as failed when the link was not handled and its page name is null
                // or non-empty. Only a handled link or an empty page name is recorded as success.
                if ((ulr.getFormatedPageName() == null || ulr.getFormatedPageName().length() != 0) && !handled) {
                    traceName = kOutsideJumpFailedTraceName;
                }else{
                    traceName = kOutsideJumpSuccessTraceName;
                }
            }
        }else if(!StringUtil.isCtripURL(adUrl)){
            // Links outside the app's own domains are passed to other apps through ACTION_VIEW and
            // recorded under the failure trace name.
            Intent intentWeb = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intentWeb);
            traceName = kOutsideJumpFailedTraceName;
        }else{
            CtripH5Manager.goToH5AdvContainer(this, uri.toString());
            traceName = kOutsideJumpSuccessTraceName;
        }

        recordMarketDataFromURLParams(valueMap,traceName);
        finish();

    }

    /**
     * Reads the alliance, ouid, sid, extendsourceid and guid parameters by comparing keys
     * case-insensitively. If two keys differ only in case, whichever the HashMap iterates last
     * wins.
     */
    public static void recordMarketDataFromURLParams(HashMap<String, String> valueMap,String traceName){
        // 1.取出Market参数
        String adUrl = valueMap.get("adUrl");

        String ivkwd_allianceid = null;
        String ivkwd_ouid = null;
        String ivkwd_sid = null;
        String ivkwd_extendsourceid = null;


        String market_guid = null;
        Set<Map.Entry<String, String>> entrySet = valueMap.entrySet();

        for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if("allianceid".equalsIgnoreCase(entry.getKey())){
                ivkwd_allianceid = entry.getValue();
            }
            if("ouid".equalsIgnoreCase(entry.getKey())){
                ivkwd_ouid = entry.getValue();
            }
            if("sid".equalsIgnoreCase(entry.getKey())){
                ivkwd_sid = entry.getValue();
            }
            if("extendsourceid".equalsIgnoreCase(entry.getKey())){
                ivkwd_extendsourceid = entry.getValue();
            }
            if("guid".equalsIgnoreCase(entry.getKey())){
                market_guid = entry.getValue();
            }
        }
    }

    /**
     * The home class comes from the Bus; if the reply is not a Class, the H5 home page is opened
     * instead.
     */
    public void startHomeActivity() {
        Object home = Bus.callData(this, "home/GET_HOME_CLASSNAME");
        if (home instanceof Class) {
            startActivity(new Intent(this, (Class<?>) home));
        } else { // no home host registered: the app's home is the welfare home page the launcher opens
            CtripH5Manager.goToH5Container(this, BaseLibInit.getWelfareHomeH5Url(), "悦途出行", "welfareHome", true);
        }
    }
}
