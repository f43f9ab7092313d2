/*
 * Carries a result code and a list of key/value items; the list starts empty, never null.
 */
package ctrip.android.sephone.api;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 返回的结果
 */
public class SophoneCallBackModel {
    //错误码
    public int resultCode;
    public List<SophoneCallBackItemModel> result = new ArrayList<SophoneCallBackItemModel>();
}
