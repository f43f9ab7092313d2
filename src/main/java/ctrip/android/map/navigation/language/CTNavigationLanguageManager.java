/*
 * Turns a language model into display text: null yields an empty string; otherwise the external
 * lookup result is used unless it is null or empty, in which case the model's default value is
 * returned.
 */
package ctrip.android.map.navigation.language;

import android.text.TextUtils;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;

public class CTNavigationLanguageManager {

    public static String getLanguageText(CTNavigationLanguageModel model) {
        if (model == null) {
            return "";
        }
        String sharkString = CTNavigationExternalApiProvider.getSharkStringWithAppid(model);
        if (TextUtils.isEmpty(sharkString)) {
            sharkString = model.getDefaultValue();
        }
        return sharkString;
    }



}
