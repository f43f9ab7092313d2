/*
 * A process-wide singleton with one mutable slot. Every later check reads whichever source was set
 * last, and the slot is null until something sets it. ISlideCheckAPI.setDeviceInfo writes this
 * same slot, so calling it for one check replaces the source for all checks.
 */
package ctrip.android.view.slideviewlib;

/**
 * Holds the device information source that each captcha request reports in its dimensions.
 */
public class CheckLoginConfig {
    private static final CheckLoginConfig INSTANCE = new CheckLoginConfig();
    private IDeviceInfoConfigSource deviceInfoConfigSource;

    public static CheckLoginConfig getInstance() {
        return INSTANCE;
    }

    public IDeviceInfoConfigSource getDeviceInfoConfigSource() {
        return deviceInfoConfigSource;
    }

    public void setDeviceInfoConfigSource(IDeviceInfoConfigSource source) {
        deviceInfoConfigSource = source;
    }

    /**
     * Each getter supplies one dimension value, and the fourteen getter names mirror the keys in
     * KeyConstants.
     */
    public interface IDeviceInfoConfigSource {
        String getAppVer();

        String getCarrier();

        String getIdfa();

        String getDeviceName();

        String getOsName();

        String getOsVer();

        String getEnvDeviceName();

        String getEnvSerialNum();

        String getGpsLatitude();

        String getGpsLongitude();

        String getEnvAndroidID();

        String getMac();

        String getUid();

        String getClient();
    }
}
