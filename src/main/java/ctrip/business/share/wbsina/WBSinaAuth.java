package ctrip.business.share.wbsina;

/** The Weibo app key and redirect URL, read from the manifest meta-data by CTShare. */
public class WBSinaAuth {
    public static String CONSUMER_KEY = "";
    public static String REDIRECTURL = "";
}
