package ctrip.base.ui.videoplayer.language;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;

/**
 * The video player's texts: the host's translation, else the built-in text.
 */
public class CTVideoPlayerLanguageManager {

    public static String getLanguageText(CTVideoPlayerLanguageModel languageModel) {
        return MediaToolsLanguageManager.getLanguageText(languageModel);
    }
}
