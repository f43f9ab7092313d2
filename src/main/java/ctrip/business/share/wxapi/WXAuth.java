package ctrip.business.share.wxapi;

/** The WeChat app id, decoded from the manifest meta-data by CTShare. */
public class WXAuth {
    public static String APP_ID = "";
}
