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
        // This returns 1 only for a strictly higher priority and -1 otherwise, so lower priorities
        // sort first.
        return this.priority > another.priority ? 1 : -1;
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
