/*
 * Names each new thread FaceLibLog_mExecutor, so executor threads built from it are easy to spot
 * in thread dumps.
 */
package com.lantalio.atom.meglive.facelib.util;

import java.util.concurrent.ThreadFactory;

/**
 * 生成单线程
 *
 */
final class FaceLibLogThreadFactory implements ThreadFactory {
    
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "FaceLibLog_mExecutor");
    }
    
}
