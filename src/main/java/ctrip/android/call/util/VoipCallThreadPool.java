package ctrip.android.call.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The pool VoIP call preparation (SIP-id request, call-kit setup) runs on, off the caller's thread. */
public class VoipCallThreadPool {
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();

    public static ExecutorService getCachedThreadPool() {
        return CACHED;
    }
}
