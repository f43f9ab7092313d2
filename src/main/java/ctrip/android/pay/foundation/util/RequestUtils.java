/*
 * Reads the host app's internal version string and reduces it to its leading integer, which is
 * used as the service version. getServiceVersion depends on getAppInnerVersion, which reads app
 * config in the Ctrip app and otherwise asks another module over Bus.
 */
package ctrip.android.pay.foundation.util;

import ctrip.android.bus.Bus;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.StringUtil;

public class RequestUtils {
    /**
     * 版本号管控中的手机版本号
     * @return
     */
    public static int getServiceVersion(){
        String version = getAppInnerVersion();
        int versionServ = 0;
        String [] versions = null;
        try{
            if(!StringUtil.emptyOrNull(version)){
                // Trace: "8.52" splits into [8, 52] and yields 8, and "8" yields 8. "8.x" throws
                // while parsing and 0 is returned, because versionServ is assigned only after both
                // parts parse.
                versions = version.split("\\.");
                if(versions.length >= 2){
                    int major = Integer.valueOf(versions[0]);
                    // the second part must be numeric too, otherwise 0 is returned
                    Integer.valueOf(versions[1]);
                    versionServ = major;
                }else if(versions.length == 1 ){
                    versionServ = Integer.valueOf(versions[0]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return versionServ;
    }

    /**
     * 获取内部版本号
     * @return
     */
    public static String getAppInnerVersion(){
        String version = "";
        if(CtripPayInit.INSTANCE.isCtripAPP()) {
            version = AppInfoConfig.getAppInnerVersionCode();
        } else {
            // A null or non-String reply leaves the version empty, which getServiceVersion turns
            // into 0.
            Object data = Bus.callData(null,"payment/getCtripPayVersion");
            if(data instanceof String) {
                version = data.toString();
            }
        }
        return version;
    }
}
