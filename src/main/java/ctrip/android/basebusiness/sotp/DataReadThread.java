package ctrip.android.basebusiness.sotp;

import android.os.Handler;
import android.os.Message;

/**
 * Runs one business request (its token names it) and, when done, sends the token to the handler
 * of the page waiting for it. A page that goes away clears the handler, so the answer is dropped.
 */
public class DataReadThread implements Runnable {

    private final String token;
    private final Runnable work;
    private Handler handler;
    private boolean wait = true;

    public DataReadThread(String token, Runnable work, Handler handler) {
        this.token = token;
        this.work = work;
        this.handler = handler;
    }

    public String getToken() {
        return token;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Whether the page still waits for the answer. */
    public synchronized void setWait(boolean wait) {
        this.wait = wait;
    }

    public synchronized boolean isWait() {
        return wait;
    }

    @Override
    public void run() {
        try {
            if (work != null) {
                work.run();
            }
        } finally {
            ThreadPool.getInstance().remove(token);
            Handler target;
            synchronized (this) {
                target = wait ? handler : null;
            }
            if (target != null) {
                target.sendMessage(Message.obtain(target, 0, token));
            }
        }
    }
}
