/*
 * One-shot completion signal built on a CountDownLatch of one: onComplete releases it, and waiting
 * blocks the calling thread until then.
 */
package ctrip.base.launcher.rocket4j;

import java.util.concurrent.CountDownLatch;

public class TaskCompleteEmitterImpl implements TaskCompleteEmitter {
    private CountDownLatch mCompletableEmitter;

    public TaskCompleteEmitterImpl() {
        mCompletableEmitter = new CountDownLatch(1);
    }

    @Override
    public void onComplete() {
        mCompletableEmitter.countDown();
    }

    /**
     * Returns at once if onComplete already ran; a second onComplete changes nothing.
     */
    void waiting() throws InterruptedException {
        mCompletableEmitter.await();
    }
}
