/*
 * Builds the SOTP and HTTP configuration for the network library and passes both to
 * NetworkConfigManager in one init call. Building the SOTP option has side effects: it registers
 * the config object with CommConfig and installs the SOTPBusinessHandler-backed sender before the
 * option is returned. The nested config also supplies the client-ID callbacks and chooses
 * encryption by payment business type. It further provides location data for server IP selection,
 * the FAT sub-environment, and a fixed special endpoint.
 */
package ctrip.common.net;

import android.content.Context;

import ctrip.android.basebusiness.debug.CustomerHeaderManager;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.sotp.ISOTPSenderBusiness;
import ctrip.android.basebusiness.sotp.SOTPSenderConfig;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.network.NetworkConfigManager;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.clientinfo.LocalGeneratedClientID;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.CommConfig;
import ctrip.common.BaseLibInit;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.foundation.FoundationContextHolder;

import java.util.Map;

public class CTNetworkInitializer {


    /**
     * 网络基础库初始化
     */
    public static void initNetwork() {
        // Java evaluates arguments left to right, so the SOTP option is built first, and
        // CommConfig and the sender are already set when init runs.
        NetworkConfigManager.getInstance().init(new IBUSOTPConfig().getSOTPConfigOption(), getHTTPConfig());
    }


    private static HttpConfig.HttpConfigOptions getHTTPConfig() {
        // Cookies are set automatically, and debug mode follows whether the test environment is
        // active.
        HttpConfig.HttpConfigOptions httpConfigOptions = new HttpConfig.HttpConfigOptions().setAutoSetCookie(true).setDebugMode(Env.isTestEnv());
        // The header map is obtained once, at the moment these options are built.
        httpConfigOptions.setCustomerHeader(CustomerHeaderManager.getInstance().getTargetHttpHeaderMap());

        httpConfigOptions.setHttpEventListener(new CTHTTPEventManager.CTHTTPEventListener() {
            @Override
            public void performRequestFinish(CTHTTPClient.RequestDetail requestDetail, boolean isSuccess, int resCode, CTHTTPResponse<?> response, CTHTTPError error, Map<String, String> headers) {
                super.performRequestFinish(requestDetail, isSuccess, resCode, response, error, headers);
            }
        });
        httpConfigOptions.setSslPinningEnable(false);
        return httpConfigOptions;
    }

    /**
     * IBU SOTP Configuration
     */
    private static class IBUSOTPConfig extends CommConfig.DefaultSOTPTestConfig {


        public NetworkConfigManager.SOTPConfigOption getSOTPConfigOption() {
            // Registers this object as CommConfig's SOTP test config; the same object is also set
            // below as the option's dev test config.
            CommConfig.getInstance().setSotpTestConfig(this);

            CommConfig.SOTPClientIDProvider ClientIDProvider = new CommConfig.SOTPClientIDProvider() {

                @Override
                public void saveClientID(String clientID) {
                    // SetSaveClientID
                    ClientID.saveClientID(clientID);
                    // Once a new client ID is stored, A/B test models are requested and the device
                    // profile is uploaded; the upload result callbacks do nothing.
                    CtripABTestingManager.getInstance().sendGetABTestModels();
                    DeviceProfileManager.uploadDeviceProfile(FoundationContextHolder.getContext(),
                            "5107", null, new DeviceProfileManager.OnSendDeviceInfoResult() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                }

                @Override
                public boolean isCurrentNewClientID() {
                    // Checks the stored client ID, not an argument, against the 2.0 format.
                    String cid = ClientID.getClientID();
                    return ClientID.isClientID20Format(cid);
                }

                @Override
                public String getClientIDCreateByClient() {
                    return LocalGeneratedClientID.getLocalGeneratedClientID();
                }
            };

            NetworkConfigManager.ServerIPProviderImpl serviceIpProvider = new NetworkConfigManager.ServerIPProviderImpl() {

                // True only when SOTPBusinessHandler maps the business code to the payment type,
                // so needEnc flags only payment requests for encryption.
                public boolean isPayService(String businessCode) {
                    return SOTPBusinessHandler.getBusinessTypeOfBusinessCode(businessCode) == SOTPBusinessHandler.BusinessTypeEnum.BusinessType_Payment;
                }

                @Override
                public boolean needEnc(String businessCode) {
                    return isPayService(businessCode);
                }

                @Override
                public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
                    // Qualified with IBUSOTPConfig.this so the call reaches the outer config
                    // method rather than recursing into this anonymous method of the same name.
                    return IBUSOTPConfig.this.getServerIpLocationData();
                }
            };
            NetworkConfigManager.SOTPConfigOption configOption = new NetworkConfigManager.SOTPConfigOption();
            configOption.setDevTestConfig(this);
            configOption.setClientIDProvider(ClientIDProvider);
            configOption.setServerIPProvider(serviceIpProvider);
            // Installs the sender as part of building the option, so any caller of this method
            // also replaces the sender configuration.
            IBUSOTPConfig.configSender();
            return configOption;
        }


        @Override
        public String getSubEnv() {
            // Outside the FAT environment the sub-environment is always empty.
            if (Env.isFAT()) {
                // The cached value is refilled from the "SystemParams" preferences whenever it is
                // null or empty, so a stored empty value causes a preference read on every call.
                if (BaseLibInit.ServerSubEnvValue == null || BaseLibInit.ServerSubEnvValue.length() <= 0) {
                    BaseLibInit.ServerSubEnvValue = FoundationContextHolder.getContext().getSharedPreferences("SystemParams", Context.MODE_PRIVATE).getString("server_sub_env", "");
                    return BaseLibInit.ServerSubEnvValue;
                }
                return BaseLibInit.ServerSubEnvValue;
            }
            return "";
        }

        public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
            // Filled only from the cached city and the cached country type.
            ServerIPConfigManager.ServerIpLocationDataModel model = new ServerIPConfigManager.ServerIpLocationDataModel();
            CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
            CTLocationUtil.isValidLocation(coordinate);

            CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();

            // With no cached city, the city, province and country names keep the model's defaults.
            if (ctripCity != null) {
                String cityName = "";

                // Only the first city entity is used; for a city whose entity list is empty,
                // cityName stays "" while the province and country are still copied.
                if (ctripCity != null && ctripCity.CityEntities.size() > 0) {
                    CTCtripCity.CityEntity cityEntity = ctripCity.CityEntities.get(0);
                    if (cityEntity != null) {
                        cityName = cityEntity.CityName;
                    }
                }

                model.cityName = cityName;
                model.provinceName = ctripCity.ProvinceName;
                model.countryName = ctripCity.CountryName;

            }

            // isOversea is true only for the OVERSEA country type; any other type gives false.
            if (CTLocationUtil.getCachedCountryType() == CTCountryType.OVERSEA) {
                model.isOversea = true;
            } else {
                model.isOversea = false;
            }

            return model;
        }


        /**
         * 填充模块实现
         */
        public static void configSender() {
            // Routes SOTP request execution and response-model storage to SOTPBusinessHandler's
            // static methods.
            SOTPSenderConfig.instance().config(new ISOTPSenderBusiness() {

                @Override
                public BusinessResponseEntity excuteData(BusinessRequestEntity businessRequestEntity) {
                    return SOTPBusinessHandler.excuteData(businessRequestEntity);
                }

                @Override
                public void putResponseModel(String businessCode, ResponseModel responseModel) {
                    SOTPBusinessHandler.putResponseModel(businessCode, responseModel);
                }

            });
        }

        @Override
        public String getSpecialIP(String businessCode) {
            // Returns the same address for every business code; the argument is ignored.
            return "203.0.113.66";
        }

        @Override
        public int getSpecialPort(String businessCode) {
            // Likewise fixed at 443 for every business code.
            return 443;
        }
    }


}
