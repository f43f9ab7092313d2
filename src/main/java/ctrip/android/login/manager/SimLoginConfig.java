package ctrip.android.login.manager;

/**
 * The carrier one-click login keys, handed in by the code that offers the SIM login.
 */
public class SimLoginConfig {
    private static ISimLoginConfig simLoginConfig;

    public interface ISimLoginConfig {
        String simAppId();

        String simAppKey();
    }

    public static void initSim(ISimLoginConfig config) {
        simLoginConfig = config;
    }

    public static ISimLoginConfig getSimLoginConfig() {
        return simLoginConfig;
    }
}
