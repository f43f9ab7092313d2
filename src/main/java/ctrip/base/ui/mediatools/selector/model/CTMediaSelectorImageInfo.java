package ctrip.base.ui.mediatools.selector.model;

/**
 * 单条数据基础信息
 */
public class CTMediaSelectorImageInfo extends CTMediaSelectorMediaInfo {

}
