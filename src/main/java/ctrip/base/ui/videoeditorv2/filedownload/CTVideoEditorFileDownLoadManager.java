/*
 * Process-wide singleton that runs download tasks on a small thread pool and keeps at most one
 * task per URL. addDownLoadTask either attaches the listener to a running task for that URL or
 * submits a new task. Each task calls removeTask when it ends. All access to the task map goes
 * through lockObject, so a lookup followed by a submit cannot interleave with a removal.
 */
package ctrip.base.ui.videoeditorv2.filedownload;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CTVideoEditorFileDownLoadManager {

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile CTVideoEditorFileDownLoadManager sInstance = null;
    private static volatile ConcurrentHashMap<String, CTVideoEditorDownLoadTask> mDownLoadTasks = new ConcurrentHashMap<>();
    private static final Object lockObject = new Object();

    private final ExecutorService mExecutorService;

    public static CTVideoEditorFileDownLoadManager getInstance() {
        if (sInstance == null) {
            synchronized (CTVideoEditorFileDownLoadManager.class) {
                if (sInstance == null) {
                    sInstance = new CTVideoEditorFileDownLoadManager();
                }
            }
        }
        return sInstance;
    }

    public CTVideoEditorFileDownLoadManager() {
        int core = 0;
        int maxNum = 2;
        // With zero core threads and an unbounded queue, ThreadPoolExecutor starts one worker when
        // work is queued and never grows past it, so downloads run one after another. The idle
        // worker exits after 3 seconds.
        mExecutorService = new ThreadPoolExecutor(
                core,
                maxNum,
                3,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "Video_EditorFile");
                        return t;
                    }
                });
    }

    /**
     * T is whatever the param's fetchInstanceModel returns; path is the complete file or null on
     * failure.
     */
    public interface OnFileDownLoadListener<T> {

        void onResult(T instance, String path);
    }
    
    /**
     * A repeated URL replaces the earlier listener, so the first caller is not notified. The new
     * task is put in the map while the lock is held, and its removeTask needs the same lock, so
     * removal cannot come before insertion.
     */
    public void addDownLoadTask(ICTVideoEditorFileDownLoadParam param,OnFileDownLoadListener listener){
        synchronized (lockObject) {
            CTVideoEditorDownLoadTask task = mDownLoadTasks.get(param.fetchDownLoadUrl());
            if (task != null) {
                task.setOnMusicDownLoadListener(listener);
            } else {
                task = new CTVideoEditorDownLoadTask(param);
                task.setOnMusicDownLoadListener(listener);
                mExecutorService.submit(task);
                mDownLoadTasks.put(param.fetchDownLoadUrl(), task);
            }
        }
    }

    /**
     * Returns the complete file path when it exists and is non-empty, else null. Running tasks are
     * not considered.
     */
    public String isCompleteFileExit(String dirPath,String url){
        synchronized (lockObject) {
            String filePath = CTVideoEditorFileDownLoadUtil.getCompleteFilePath(dirPath, url);
            if (CTVideoEditorFileDownLoadUtil.isFileNotEmpty(filePath)) {
                return filePath;
            }
            return null;
        }
    }

    /**
     * Called by each task at the end of run, before its listener is notified.
     */
    void removeTask(String downloadUrl) {
        synchronized (lockObject) {
            mDownLoadTasks.remove(downloadUrl);
        }
    }
}
