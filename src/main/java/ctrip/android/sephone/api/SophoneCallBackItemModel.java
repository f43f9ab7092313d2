package ctrip.android.sephone.api;

/**
 * @Description: 单个返回的结果
 */
public class SophoneCallBackItemModel {
    //字段名
    public String key;
    //对应数据
    public String value;

    //eg: key = "orderId" ,value = "121212"
}
