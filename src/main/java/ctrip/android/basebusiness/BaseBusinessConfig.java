/*
 * Holds process-wide settings for the base business layer. A lazily created shared instance stores
 * an optional text-lookup hook and an optional calendar-event hook. The config methods pass the
 * user-info and permission providers on to their own static holders instead of keeping them here.
 * getMultiLanguageText resolves a MultiLanguageModel through the lookup hook and falls back to the
 * model's default text.
 */
package ctrip.android.basebusiness;

import android.text.TextUtils;

import ctrip.android.basebusiness.login.CTUserInfoProvider;
import ctrip.android.basebusiness.permission.PermissionConfig;

public class BaseBusinessConfig {
    private static BaseBusinessConfig instance;
    private static CTUserInfoProvider userInfoProvider;
    private IBaseBusinessSharkConfig sharkConfig;
    private ICalendarEventConfig calendarEventConfig;

    public interface ICalendarEventConfig{
        boolean disableRead();
    }


    public interface IBaseBusinessSharkConfig{
        String getSharkStringWithAppId(String appId, String sharkKey, Object ... args);
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BaseBusinessConfig instance(){
        if(instance == null){
            instance = new BaseBusinessConfig();
        }
        return instance;
    }

    public void config(CTUserInfoProvider.ICTUserInfoProvider provider, PermissionConfig.PermissionConfigInterface permissionProvider){
        config(provider,permissionProvider,false);
    }

    /**
     * Permission settings are applied before the user-info provider is set; the two-argument
     * overload passes false for isNewSystem.
     */
    public void config(CTUserInfoProvider.ICTUserInfoProvider provider, PermissionConfig.PermissionConfigInterface permissionProvider,boolean isNewSystem){
        PermissionConfig.instance().config(permissionProvider,isNewSystem);
        CTUserInfoProvider.setIctUserInfoProvider(provider);
    }

    /**
     * Returns "" for a null model. It returns the model's default value when no lookup hook is set
     * or the hook yields null or empty text. No format arguments are passed, so args reaches the
     * hook as an empty array.
     */
    public String getMultiLanguageText(MultiLanguageModel model){
        if(model == null){
            return "";
        }
        if (sharkConfig == null) {
            return model.getDefaultValue();
        }

        String sharkValue = sharkConfig.getSharkStringWithAppId(model.getAppid(), model.getSharkKey());
        if (TextUtils.isEmpty(sharkValue)) {
            return model.getDefaultValue();
        }
        return sharkValue;
    }

    public ICalendarEventConfig getCalendarEventConfig() {
        return calendarEventConfig;
    }

    public IBaseBusinessSharkConfig getSharkConfig() {
        return sharkConfig;
    }

    public void setCalendarEventConfig(ICalendarEventConfig calendarEventConfig) {
        this.calendarEventConfig = calendarEventConfig;
    }

    public void setSharkConfig(IBaseBusinessSharkConfig sharkConfig) {
        this.sharkConfig = sharkConfig;
    }
}
