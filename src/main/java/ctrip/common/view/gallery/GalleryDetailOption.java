package ctrip.common.view.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 大图扩展参数
 */
public class GalleryDetailOption implements Serializable {
    /** 大图底部UI扩展类 */
    public Class customViewClass;

    /** 大图页面隐藏下载按钮 ，默认值为false*/
    public boolean hideDownload;

    /** 展示大图底部停留在最后的提示类型 */
    public int showEndTipsType;

    /** 图片列表 */
    public ArrayList<ImageItem> images;

    /** 当前展示的图片index */
    public int galleryIndex;

    /** 分类图页面记录滚动大小 */
    public int galleryScrollx;

    /** 分类图页面记录点击的分类信息 */
    public int categoryIndex;
}
