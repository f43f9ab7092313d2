package ctrip.android.hermesv2;

/**
 * Priority of a compile task as the native compiler takes it.
 */
public enum TaskPriority {
    LOW(0), NORMAL(1), HIGH(2);

    private final int value;

    TaskPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value is NORMAL.
     */
    public static TaskPriority fromInt(int value) {
        for (TaskPriority priority : values()) {
            if (priority.value == value) {
                return priority;
            }
        }
        return NORMAL;
    }
}
