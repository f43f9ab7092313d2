/*
 * Downloads sets of resources on a three-thread pool and reports once per call, either when every
 * URL has a local path or when any of them failed. Tasks are shared by URL through mDownLoadTasks.
 * Each extra caller for a URL adds its listener to mTaskListeners, and the task's own listener
 * takes that list and fans the result out. Each downLoad call collects results in its own map, and
 * checkResult fires that call's listener once the map holds one entry per resource.
 */
package ctrip.business.pic.edit.resources.download;

import android.text.TextUtils;

import ctrip.business.pic.edit.resources.ResourceModel;
import ctrip.business.pic.edit.resources.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//资源下载管理器
public class ResourcesDownLoadManager {

  private static final ExecutorService mExecutorService = Executors.newFixedThreadPool(3); //下载线程池
  /**
   * Keyed by download URL. A task removes its own entry before it reports, so any task listed here
   * has not yet delivered its result.
   */
  private volatile static ConcurrentHashMap<String, ResourcesDownLoadTask> mDownLoadTasks = new ConcurrentHashMap<>(); //进行中的下载任务

  private static final Object lockObject = new Object();

  /**
   * Listeners of every call waiting on a URL's task, guarded by lockObject.
   */
  private static final Map<String, List<ResourcesDownLoadTask.DownLoadTaskListener>> mTaskListeners = new HashMap<>();

  //下载监听
  public interface OnResourcesDownLoadListener {

    void onDownLoadSuccess(Map<String, String> downLoadResultMap); //下载成功

    void onDownLoadFail();  //下载失败
  }

  /**
   * Returns true for a null or empty set and false if any resource has no local file. The path
   * getters still create folders along the way.
   */
  public static boolean checkIsAllDownLoad(Set<ResourceModel> resourceModels) {

    boolean res = true;

    if (resourceModels == null || resourceModels.size() == 0) {
      res = true;
    } else {

      for (ResourceModel resourceModel : resourceModels) {
        String filePath = ResourcesUtil.getFilePathIfExists(resourceModel.fileType, resourceModel.downLoadUrl);
        if (TextUtils.isEmpty(filePath)) {
          res = false;
        }
      }
    }

    return res;
  }

  //下载
  public synchronized static void downLoad(Set<ResourceModel> resourceModels, OnResourcesDownLoadListener downLoadListener) {

    // downLoadListener must be non-null. An empty request reports success at once, on the calling
    // thread, with an empty map.
    if (resourceModels == null || resourceModels.size() == 0) {
      downLoadListener.onDownLoadSuccess(new HashMap<String, String>());
      return;
    }

    Map<String, String> downLoadResultMap = Collections.synchronizedMap(new HashMap<String, String>());
    // Stays true only if every resource is already on disk; in that case success is reported right
    // away and no task is added.
    boolean isNeedWait = true;
    // Example: with three URLs and one already cached, the map starts with one entry, and
    // checkResult reports after both downloads add theirs and the size reaches 3. Because
    // ResourceModel equality uses the URL, the set size equals the number of distinct keys.
    int length = resourceModels.size();
    for (ResourceModel resourceModel : resourceModels) {
      String filePath = ResourcesUtil.getFilePathIfExists(resourceModel.fileType, resourceModel.downLoadUrl);
      if (TextUtils.isEmpty(filePath)) {
        isNeedWait = false;
        addTask(resourceModel, length, downLoadResultMap, downLoadListener);


      } else {
        downLoadResultMap.put(resourceModel.downLoadUrl, filePath);
      }
    }

    if (isNeedWait) {
      downLoadListener.onDownLoadSuccess(downLoadResultMap);
    }
  }

  //添加一个下载任务
  private static void addTask(ResourceModel resourceModel,
                              int count,
                              Map<String, String> downLoadResultMap,
                              OnResourcesDownLoadListener downLoadListener) {
    //如果数组中没有任务就添加任务
    String downloadUrl = resourceModel.downLoadUrl;
    ResourcesDownLoadTask task = mDownLoadTasks.get(downloadUrl);
    ResourcesDownLoadTask.DownLoadTaskListener taskListener = new ResourcesDownLoadTask.DownLoadTaskListener() {

      @Override
      public void onResult(String downloadUrl, String filePath) {
        checkResult(count, downLoadResultMap, downloadUrl, filePath, downLoadListener);
      }
    };
    List<ResourcesDownLoadTask.DownLoadTaskListener> waiting;
    synchronized (lockObject) {
      waiting = mTaskListeners.get(downloadUrl);
      // A caller can join only while the task is still listed and its listener list has not been
      // taken; otherwise the code below starts a new task.
      if (task != null && waiting != null) {
        waiting.add(taskListener);
      }
    }
    if (task == null || waiting == null) {

      synchronized (lockObject) {
        List<ResourcesDownLoadTask.DownLoadTaskListener> listeners = new ArrayList<>();
        listeners.add(taskListener);
        // Replaces any list left for this URL, such as one kept after a cancelled task skipped its
        // callback.
        mTaskListeners.put(downloadUrl, listeners);
      }

      task = new ResourcesDownLoadTask(resourceModel, new ResourcesDownLoadTask.DownLoadTaskListener() {

        @Override
        public void onResult(String downloadUrl, String filePath) {
          List<ResourcesDownLoadTask.DownLoadTaskListener> listeners;
          synchronized (lockObject) {
            // The list is removed under the lock, so a caller arriving after this point starts a
            // new task instead of adding to a list nobody will read.
            listeners = mTaskListeners.remove(downloadUrl);
          }
          if (listeners != null) {
            for (ResourcesDownLoadTask.DownLoadTaskListener listener : listeners) {
              listener.onResult(downloadUrl, filePath);
            }
          }
        }
      });

      mDownLoadTasks.put(downloadUrl, task);

      mExecutorService.submit(task);
    } else {
      // An existing task is un-cancelled, and this call's listener waits on its result.
      task.setCancel(false);
    }
  }

  /**
   * Runs on a pool thread. The lock makes results from different tasks take turns, so only the
   * result that brings the size to count decides the outcome. A null or empty path for any URL
   * fails the whole call; for example, count 2 with {a=/p/a, b=null} calls onDownLoadFail.
   */
  private static void checkResult(int count,
                                  Map<String, String> downLoadResultMap,
                                  String downLoadUrl,
                                  String filePath,
                                  OnResourcesDownLoadListener downLoadListener) {
    synchronized (lockObject) {

      downLoadResultMap.put(downLoadUrl, filePath);

      if (count == downLoadResultMap.size()) {
        boolean isSuccess = true;
        for (String key : downLoadResultMap.keySet()) {
          String value = downLoadResultMap.get(key);
          if (TextUtils.isEmpty(value)) {
            isSuccess = false;
          }
        }

        if (isSuccess) {
          downLoadListener.onDownLoadSuccess(downLoadResultMap);
        } else {
          downLoadListener.onDownLoadFail();
        }
      }
    }

  }

  //移除一个任务
  synchronized static void removeTask(String downloadUrl) {
    if (downloadUrl == null) {
      return;
    }

    mDownLoadTasks.remove(downloadUrl);
  }

  //停止所有任务
  public synchronized static void cancelAllTask() {

    // Tasks are only flagged. Each one keeps downloading and removes itself, but it skips its
    // callback, so the calls waiting on it get no result.
    Set<String> urls = mDownLoadTasks.keySet();

    for (String url : urls) {
      ResourcesDownLoadTask task = mDownLoadTasks.get(url);
      if (task != null) {
        task.setCancel(true);
      }
    }
  }
}
