/*
 * Eager singleton wrapping a cached thread pool; runOn hands work to it and returns at once,
 * reusing idle threads or creating new ones.
 */
package ctrip.android.serverpush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionExcuteService {
    private ExecutorService executor;
    /**
     * Built once at class load, so every caller shares the same pool.
     */
    public  static  ConnectionExcuteService  instance=new ConnectionExcuteService();
    /**
     * 私有化构造,保证单例
     */
    private ConnectionExcuteService(){
        executor= Executors.newCachedThreadPool();
    }

    /**
     * 运行不用等到接口返回的线程
     * @param runnable
     */
     public void runOn(Runnable runnable) {
         executor.execute(runnable);
     }
}
