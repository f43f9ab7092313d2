package ctrip.business.accessible;

/**
 * The elder-friendly (aging accessible) mode of the app, in which a call without a number opens
 * the dial keypad. This app offers no such mode, so it stays off.
 */
public class AgingAccessibleManager {
    private static final AgingAccessibleManager INSTANCE = new AgingAccessibleManager();
    private boolean agingAccessibleMode;

    public static AgingAccessibleManager getInstance() {
        return INSTANCE;
    }

    public boolean getAgingAccessibleMode() {
        return agingAccessibleMode;
    }
}
