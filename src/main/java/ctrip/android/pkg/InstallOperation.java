package ctrip.android.pkg;

public abstract class InstallOperation implements Runnable, Comparable<InstallOperation> {
    private int priority;

    public InstallOperation(int priority) {
        // Negative priorities are rejected, so every operation has a priority of 0 or more.
        if (priority < 0) {
            throw new IllegalArgumentException();
        }
        this.priority = priority;
    }

    @Override
    public int compareTo(InstallOperation another) {
        // This returns 1 for a strictly higher priority, -1 for a lower one and 0 for an equal one,
        // so lower priorities sort first.
        return Integer.compare(this.priority, another.priority);
    }

    @Override
    public void run() {
        install();
    }

    public abstract void install();

    public int getPriority() {
        return priority;
    }
}
