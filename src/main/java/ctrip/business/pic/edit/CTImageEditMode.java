package ctrip.business.pic.edit;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageModel;

/**
 * 图片编辑模式
 */
public enum CTImageEditMode {

    /**
     * 无模式
     */
    NONE(0, null, null),

    /**
     * 涂鸦模式
     */
    DOODLE(
            R.drawable.common_icon_image_edit_doodle,MediaToolsLanguageData.getDoodleTextData(),"doodling"),

    /**
     * 马赛克模式
     */
    MOSAIC(
            R.drawable.common_icon_image_edit_mosaic,MediaToolsLanguageData.getMosaicTextData(),"mosaic"),

    /**
     * 文字模式
     */
    TEXT(
            R.drawable.common_icon_image_edit_text,MediaToolsLanguageData.getTextTextData(),"word"),

    /**
     * 裁剪模式
     */
    CLIP(
            R.drawable.common_icon_image_edit_clip,MediaToolsLanguageData.getClipTextData(),"trim"),

    /**
     * 旋转模式
     */
    ROTATE(
            R.drawable.common_icon_image_edit_rotate,null,"rotate"),

    /**
     * 贴纸模式
     */
    STICKER(0, null, "sticker"),

    /**
     * 标签模式
     */
    TAG(0, null, "tag"),

    /**
     * 滤镜模式
     */
    FILTER(0, null, "filter");

    /**
     * Cached once so fromOrdinal does not copy values() on each call. Ordinals follow declaration
     * order, NONE 0 through FILTER 8, so reordering constants changes what fromOrdinal returns. An
     * index outside 0 to 8 throws.
     */
    private static CTImageEditMode[] allTypes = values();

    private int mIconRes;

    private MediaToolsLanguageModel mLanguageData;

    private String mLogCode;

    private CTImageEditMode(int iconRes, MediaToolsLanguageModel languageData, String logCode) {
        mIconRes = iconRes;
        mLanguageData = languageData;
        mLogCode = logCode;
    }

    /**
     * NONE, ROTATE, STICKER, TAG and FILTER pass null language data here.
     */
    public String getTitleRes() {
        return MediaToolsLanguageManager.getLanguageText(mLanguageData);
    }

    public static  CTImageEditMode fromOrdinal(int ordinal) {
        return allTypes[ordinal];
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getLogCode() {
        return mLogCode;
    }

}
