/*
 * Client-side description of the caller. Each public field is tagged for both a field-indexed
 * serializer and a protobuf encoder, with its position given by index and tag. Fields start as
 * zero or empty strings rather than null. clone hands back a separate instance for callers to
 * adjust.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * <br>@Description: client model
 */
public class ClientInfoModel extends CtripBusinessBean implements Cloneable {

    public ClientInfoModel() {
    	super();
    	
    	// Sets the inherited realServiceCode, so every new instance starts with this fixed code.
    	realServiceCode = "31100102";
    }

    /**
     * The format string lists the integer codes this field takes; the default of 0 is not among
     * them.
     */
    @SerializeField(format = "1 = alipay = 支付宝(限制只支持支付宝);2 = wechat = 微信;3 = sina = 新浪微博;4 = qq = QQ;5 = renren = 人人网;6 = baidu = 百度;7 = netease = 网易;8 = hao360 = 360;9 = msn = MSN;10 =微信唤醒;11= 微信浏览器;12=sfhkp=顺丰嘿客支付;13= 外部银行接入;14=去哪儿APP;15=SkyScanner;16=ElongAPP;17=建行APP H5", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Int4)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int userSourceType = 0;

    /**
     * A bit set: the format gives one power of two per flag, so setting the flags for values 1 and
     * 4 stores 1 | 4 = 5.
     */
    @SerializeField(format = "1：支持APPLE Pay;2：微信艺龙渠道(H5);4：支持QQ钱包;8：无痕模式;16：QQ营销;32：携程轻量包或安卓工行APP 需屏蔽微信(APP)；;64：微信小程序;128:支持三星Pay;256：支付宝小程序;512：手环微信支付;1024: 支持拿去花分期;2048:IBU渠道;4096: 设备支持applepay;8192:支持疗休养;16384:QQ小程序;32768:APP支付微信65536=支持Google Pay;131072=eNETS;262144=未安装支付宝;524288=设备支持指纹", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Int20)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.INT64)
    public long extendBitMap = 0;

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.STRING)
    public String sENameList = "";

    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String rmsToken = "";

    @SerializeField(format = "1：非登录用户", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 5, type = ProtoBufferField.Datatype.INT32)
    public int userStatus = 0;

    /**
     * From here on the protobuf tag no longer equals index + 1, because tags 6 and 7 are skipped;
     * screenSize is index 5 but tag 8.
     */
    @SerializeField(format = "屏幕宽度", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 8, type = ProtoBufferField.Datatype.STRING)
    public String screenSize = "";

    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 9, type = ProtoBufferField.Datatype.STRING)
    public String clientSupported = "";

    /**
     * Returns null instead of throwing when super.clone() fails, after printing the stack trace,
     * so callers must check the result for null.
     */
    @Override
    public ClientInfoModel clone() {
        ClientInfoModel clientInfo = null;
        try {
            clientInfo = (ClientInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientInfo;
    }
}
