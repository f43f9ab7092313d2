/*
 * Returns localized text for a language model, falling back to the model's default value; a null
 * model gives an empty string.
 */
package ctrip.base.ui.mediatools.language;

import android.text.TextUtils;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;

public class MediaToolsLanguageManager {
    // 取多语言文案，取不到时使用默认文案
    public static String getLanguageText(MediaToolsLanguageModel languageModel) {
        if(languageModel == null)
            return "";
        String clientResult = CTMediaToolsExternalApiProvider.getSharkStringWithAppid(languageModel);
        // TextUtils.isEmpty treats null and "" alike, so either lookup result uses the default.
        if (TextUtils.isEmpty(clientResult)) {
            return languageModel.getDefaultValue();
        }
        return clientResult;
    }
}
