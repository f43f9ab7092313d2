package ctrip.base.ui.mediatools.plugin.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * The limits default to -1, which differs from 0, the value the field comments define as
 * unlimited. exclusion defaults to true.
 */
@ProguardKeep
public class HybridAssetSelectParams {
    // 选择框选中第一个子菜单
    public List<String> tabs;
    //接入方标识字段
    public String source;
    //bg color
    public int bgColorType;
    //排除动图
    public boolean exclusion = true;
    //可选最大个数
    public int maxSelectedNumbers = -1;
    //短视频 时长限制(0表示不限制)
    public float lessTimeLimit = -1;
    //长视频 时长限制(0表示不限制)
    public float longTimeLimit = -1;
    //视频 大小限制(0表示不限制)
    public float videoLimitSize = -1;
    //隐藏chekbox
    public boolean hideCheckBox;
    //流程化业务渠道
    public String buChanel;
}
