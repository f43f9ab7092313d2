package ctrip.android.bus;

/** Holds the app's {@link BusObjectProvider}, installed once at start-up. */
public class BusManager {

    public interface AsyncBusObjectCallback {
        void onFindBusObject(BusObject busObject);
    }

    private static BusObjectProvider provider;

    public static void init(BusObjectProvider busObjectProvider) {
        provider = busObjectProvider;
    }

    public static BusObjectProvider getProvider() {
        return provider;
    }
}
