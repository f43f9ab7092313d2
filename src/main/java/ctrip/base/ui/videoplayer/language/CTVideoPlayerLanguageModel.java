package ctrip.base.ui.videoplayer.language;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageModel;

/**
 * A text of the video player, looked up like the other media tools texts.
 */
public class CTVideoPlayerLanguageModel extends MediaToolsLanguageModel {

    public CTVideoPlayerLanguageModel(String sharkKey, String defaultValue) {
        super(sharkKey, defaultValue);
    }

    public CTVideoPlayerLanguageModel(String appid, String defaultValue, String sharkKey) {
        super(appid, defaultValue, sharkKey);
    }
}
