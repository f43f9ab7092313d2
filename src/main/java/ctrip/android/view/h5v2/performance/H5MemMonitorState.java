package ctrip.android.view.h5v2.performance;

/** Whether the web pages' memory watch runs. */
public enum H5MemMonitorState {
    NEED, RUNNING, STOPED;

    private static volatile H5MemMonitorState state = NEED;

    public static H5MemMonitorState getState() {
        return state;
    }

    static void setState(H5MemMonitorState newState) {
        state = newState;
    }
}
