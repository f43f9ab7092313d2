/*
 * Holds the album settings read from remote config under the AlbumOrder key: a sort type, path
 * fragments that filter media and albums, and feature switches. isOpenSystemAlbum,
 * isVideoLengthFromMetadata and requestMediaLocationPermissions start true. The other booleans
 * start false, and the sets and the list start null.
 */
package ctrip.base.ui.mediatools.selector.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Set;

/**
 * mcd配置，对应mcd配置key：AlbumOrder，字段名不能被混淆
 */
@ProguardKeep
public class CTMediaSelectorMCDConfigModel {


    // mcd 全部配置信息
    public static final String MCD_CONFIG_KEY = "AlbumOrder";
    // 排序方式
    public int sortType;
    // 路径包含这些内容的媒体会被过滤
    public Set<String> illegalPaths;
    // 封面路径包含这些内容的相册会被过滤
    public Set<String> illegalAlbumsPaths;
    // 是否打开系统相册组件，默认开启
    public boolean isOpenSystemAlbum = true;
    // 是否从meta数据中读取视频时长，默认从meta中读
    public boolean isVideoLengthFromMetadata = true;
    // debug用
    public boolean simulationParamSystemAlbumFroDebug;
    // 是否上报错误日志
    public boolean logErrorData;
    public boolean requestMediaLocationPermissions = true;
    /**
     * 支持的除图片和视频外的其他mimetype
     */
    public List<String> otherSupportImageMimeTypes;


}
