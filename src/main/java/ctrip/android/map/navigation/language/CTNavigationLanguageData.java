/*
 * Supplies the text entries for the navigation picker: map app names, the cancel button, start and
 * end labels, two toast messages, the recommend tag and a leave-app tip. Each getter builds a new
 * CTNavigationLanguageModel on every call, and CTNavigationLanguageManager turns that model into
 * display text. Most entries pass three values: a shared "37999" first argument, a lookup key and
 * a fallback text. The Tencent, Beijing, recommend and tip entries pass only an empty string and
 * the text.
 */
package ctrip.android.map.navigation.language;

public class CTNavigationLanguageData {
    public static CTNavigationLanguageModel getGoogleTextData() {
        return new CTNavigationLanguageModel("37999", "key.hotel.map.google.name","Google Maps");
    }

    public static CTNavigationLanguageModel getBaiduMapTextData() {
        //"百度地图"
        return new CTNavigationLanguageModel("37999", "key.hotel.map.baidu.name","百度地图");
    }

    public static CTNavigationLanguageModel getGaodeTextData() {
        //"高德地图"
        return new CTNavigationLanguageModel("37999", "key.hotel.map.gaode.name","高德地图");
    }

    public static CTNavigationLanguageModel getTencentTextData() {
        //"腾讯地图"
        return new CTNavigationLanguageModel("","腾讯地图");
    }
    public static CTNavigationLanguageModel getBeijingMapTextData() {
        return new CTNavigationLanguageModel("","Beijing Map");
    }

    public static CTNavigationLanguageModel getCancelTextData() {
        //"取消"
        return new CTNavigationLanguageModel("37999", "key.common.feedback.alert.cancel","取消");
    }

    public static CTNavigationLanguageModel getFromTextData() {
        //"起点"
        return new CTNavigationLanguageModel("37999", "key.hotel.map.start.point","起点");
    }

    public static CTNavigationLanguageModel getToTextData() {
        //"终点"
        return new CTNavigationLanguageModel("37999", "key.hotel.map.end.point", "终点");
    }

    public static CTNavigationLanguageModel getNotSupportToastData() {
        //"您当前地图版本可能不支持导航功能"
        return new CTNavigationLanguageModel("37999", "key.hotel.map.navigation.not.support.tip","您当前地图版本可能不支持导航功能");
    }

    public static CTNavigationLanguageModel getNoMapToastData() {
        //请安装地图应用
        return new CTNavigationLanguageModel("37999", "key.hotel.map.no.map.tip","请安装地图应用");
    }

    public static CTNavigationLanguageModel getRecommendTextData() {
        //"推荐"
        return new CTNavigationLanguageModel("", "推荐");
    }


    /**
     * The text holds a positional %1$s placeholder, so a caller must format it with one argument
     * before showing it.
     */
    public static CTNavigationLanguageModel getMapTipsTexData() {
        //即将离开%1$s，由第三方地图导航为您提供距离计算
        return new CTNavigationLanguageModel("", "即将离开%1$s，由第三方地图导航为您提供距离计算");
    }
}
