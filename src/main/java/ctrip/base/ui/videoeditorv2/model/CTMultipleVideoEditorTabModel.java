/*
 * Lists the editor's tabs, each pairing an icon drawable, a language-data model and a short code
 * used for logging. The language model is fetched once, when the enum class initialises. The title
 * string is looked up through ComponentLanguageManager each time getTitle is called, instead of
 * being stored.
 */
package ctrip.base.ui.videoeditorv2.model;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.language.ComponentLanguageModel;

public enum CTMultipleVideoEditorTabModel {
    /**
     * Constant order defines values() order, so anything that iterates the tabs sees clip, cover,
     * filter, sticker.
     */
    CLIP(R.drawable.common_mul_video_editor_clip_icon, ComponentLanguageData.getClipTextData(), "clip"),
    COVER(R.drawable.common_mul_video_editor_cover_icon, ComponentLanguageData.getEditCoverData(), "cover"),
    FILTER(R.drawable.common_icon_image_edit_filter, ComponentLanguageData.getFilterTextData(), "filter"),
    STICKER(R.drawable.common_icon_image_edit_sticker, ComponentLanguageData.getStickerTextData(), "sticker");

    private int mIconRes;
    private ComponentLanguageModel mLanguageData;
    private String mLogCode;

    CTMultipleVideoEditorTabModel(int iconRes, ComponentLanguageModel languageData, String logCode) {
        this.mIconRes = iconRes;
        this.mLanguageData = languageData;
        this.mLogCode = logCode;
    }

    public String getTitle() {
        // Resolved on every call instead of cached, so each call returns whatever the manager
        // gives for this model at that moment.
        return ComponentLanguageManager.getLanguageText(mLanguageData);
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getLogCode() {
        return mLogCode;
    }
}
