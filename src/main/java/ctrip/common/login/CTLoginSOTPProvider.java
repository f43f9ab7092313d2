/*
 * Static bridge that forwards response-model lookups by key to the provider registered last, and
 * returns null while none is set.
 */
package ctrip.common.login;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

public class CTLoginSOTPProvider {

    private static ICtripSOTPProvider iCtripSOTPProvider;

    public static ResponseModel getResponseModel(String key) {
        return iCtripSOTPProvider == null ? null : iCtripSOTPProvider.getResponseModel(key);
    }

    /**
     * Replaces any earlier provider; passing null turns lookups back into null results.
     */
    public static void setICtripSOTPProvider(ICtripSOTPProvider provider) {
        iCtripSOTPProvider = provider;
    }

    public interface ICtripSOTPProvider {
        ResponseModel getResponseModel(String key);
    }
}
