package ctrip.base.launcher.rocket4j;

/**
 * Told by a launcher task when its work is done.
 */
public interface TaskCompleteEmitter {
    void onComplete();
}
