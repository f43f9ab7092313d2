/*
 * Runs file downloads through one shared, lazily built instance. The Builder supplies a cached
 * thread pool and a DefaultRecordProvider, and the constructor starts a fixed number of
 * DownloadDispatchers (two by default) that all read from one priority queue of calls. A public
 * enqueue either attaches the caller's callback to a matching live call or creates a new call,
 * registering it in mCurrentCalls and the queue together. Calls stay in mCurrentCalls until
 * finishCall removes them. Status queries look at live calls first, while file and record queries
 * go to the record provider.
 */
package ctrip.business.filedownloader;

import android.content.Context;

import ctrip.business.filedownloader.utils.Precondition;
import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public final class FileDownloader {
  private final static String TAG = "FileDownloader";
  private static final int DEFAULT_CONCURRENT_CALLS = 2;
  /**
   * A set backed by ConcurrentHashMap, so the lookups below can iterate it without a lock and
   * never throw ConcurrentModificationException; their iteration is only weakly consistent with
   * concurrent adds and removes.
   */
  private final Set<DefaultDownloadCall> mCurrentCalls =
          Collections.newSetFromMap(new ConcurrentHashMap<DefaultDownloadCall, Boolean>());
  private final ExecutorService mExecutor;
  private BlockingQueue<DefaultDownloadCall> mCallQueue;
  private List<DownloadDispatcher> mDispatchers;
  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile FileDownloader sInstance;
  private DownloadRecordProvider mRecordProvider;

  private FileDownloader(Builder builder) {
    // The queue orders calls by DefaultDownloadCall's compareTo, so dispatchers take higher-ranked
    // calls first instead of taking them in arrival order.
    mCallQueue = new PriorityBlockingQueue<DefaultDownloadCall>();
    mExecutor = builder.mExecutorService;
    mDispatchers = new ArrayList<DownloadDispatcher>();
    mRecordProvider = builder.mDownloadRecordProvider;

    int concurrentCalls = builder.mConcurrentCalls;
    // Every dispatcher gets the same queue, so with the default of 2, at most two dispatchers are
    // pulling calls at once.
    for (int i = 0; i < concurrentCalls; i++) {
      DownloadDispatcher dispatcher = new DownloadDispatcher(mCallQueue);
      mDispatchers.add(dispatcher);
      dispatcher.start();
    }
  }

  /**
   * The second null check inside the lock stops two threads that both saw null from building two
   * instances.
   */
  public static FileDownloader getInstance() {
    if (sInstance == null) {
      synchronized (FileDownloader.class) {
        if (sInstance == null) {
          sInstance = new Builder().build();
        }
      }
    }

    return sInstance;
  }

  DefaultDownloadCall create(DefaultDownloadConfig config) {
    Precondition.checkNotNull(config);

    return createInternal(config);
  }

  public static Context getContext() {
    return FoundationContextHolder.getContext();
  }

  private DefaultDownloadCall createInternal(DefaultDownloadConfig config) {
    return new DefaultDownloadCall(this, config);
  }

  public void enqueue(final DefaultDownloadConfig config) {
    Precondition.checkNotNull(config);
    // a running, not cancelled call with the same key or url just gets the new callback
    synchronized (mCurrentCalls) {
      // A live call counts as a match if either its key or its URL equals the new config's, and
      // the first match found decides the outcome.
      for (DefaultDownloadCall call : mCurrentCalls) {
        if (call.getKey().equals(config.getKey()) || call.getDownloadConfig().getUrl()
                .equals(config.getUrl())) {
          if (!call.isCancel()) {
            call.addCallback(config.getCallback());
            Map info = Utils.getActionLogExtraMap(config.isWifiOnly(), config.getUrl());
            UBTLogUtil.logMetric("c_new_download_new_start", 1d, info);
            return;
          } else {
            // A cancelled match ends the search, so a new call is created for this config even if
            // a later entry would also have matched.
            break;
          }
        }
      }
      Map info = Utils.getActionLogExtraMap(config.isWifiOnly(), config.getUrl());
      UBTLogUtil.logMetric("c_new_download_restore_start", 1d, info);
      DefaultDownloadCall call = new DefaultDownloadCall(this, config);
      // Adding to the set and the queue under the same lock lets the next enqueue see this call
      // and merge into it.
      mCurrentCalls.add(call);
      mCallQueue.add(call);
    }
  }

  /* package */ void enqueue(DefaultDownloadCall call) {
    Precondition.checkNotNull(call);
    // This overload queues an existing call object as it is; a call already cancelled is dropped
    // without any error.
    if (call.isCancel()) {
      return;
    }

    synchronized (mCurrentCalls) {
      mCurrentCalls.add(call);
      mCallQueue.add(call);
    }
  }

  public DownloadRecordProvider getRecordProvider() {
    return mRecordProvider == null ? DownloadRecordProvider.EMPTY_PROVIDER : mRecordProvider;
  }

  /**
   * Once removed, a later enqueue with the same key or URL creates a fresh call instead of joining
   * this one.
   */
  synchronized /* package */ void finishCall(DefaultDownloadCall call) {
    mCurrentCalls.remove(call);
  }

  public void clearCall(final String key) {
    Precondition.checkNotNull(key);
    CallSnapshot snapshot = mRecordProvider.getCallByKey(key);
    if (snapshot != null) {
      // The partial file sits beside the target with ".temp" appended, e.g. "/x/a.zip" gives
      // "/x/a.zip.temp"; both files are deleted before the record is removed.
      File tempFile = new File(snapshot.getFilePath() + ".temp");
      if (tempFile.exists()) {
        tempFile.delete();
      }
      File file = new File(snapshot.getFilePath());
      LogUtil.d(TAG, String.format("%s delete ret: %s", file.getName(), file.delete()));
      mRecordProvider.removeCall(key);
    }
  }

  public void cancelCall(final String key) {
    Precondition.checkNotNull(key);
    // Only the first live call with this key is cancelled; keys that are not live are ignored.
    for (DefaultDownloadCall call : mCurrentCalls) {
      if (key.equals(call.getKey())) {
        call.cancel();
        break;
      }
    }
  }

  public boolean isCancel(String key) {
    Precondition.checkNotNull(key);
    // A key with no live call is reported as cancelled.
    boolean result = true;
    for (DefaultDownloadCall call : mCurrentCalls) {
      if (key.equals(call.getKey())) {
        result = call.isCancel();
        break;
      }
    }
    return result;
  }

  public int getStatus(String key) {
    Precondition.checkNotNull(key);
    // -1 means no live call has this key; stored records are not consulted here.
    int status = -1;
    for (DefaultDownloadCall call : mCurrentCalls) {
      if (key.equals(call.getKey())) {
        status = call.getStatus();
        break;
      }
    }
    return status;
  }

  public String getTag(String key) {
    Precondition.checkNotNull(key);
    String tag = null;

    // A live call's tag wins, then the stored record's tag, and null is returned if neither has
    // the key.
    for (DefaultDownloadCall call : mCurrentCalls) {
      if (key.equals(call.getKey())) {
        return call.getTag();
      }
    }

    CallSnapshot snapshot = mRecordProvider.getCallByKey(key);
    if (snapshot != null) {
      tag = snapshot.getTag();
    }

    return tag;
  }

  public boolean isDone(String key) {
    Precondition.checkNotNull(key);
    CallSnapshot snapshot = mRecordProvider.getCallByKey(key);
    if (snapshot == null) {
      return false;
    }
    // "Done" here means a record exists and a file is present at its path; the file's size or
    // completeness is not checked.
    String filePath = snapshot.getFilePath();
    File file = new File(filePath);
    return file.exists();
  }

  public String getFilePath(String key) {
    Precondition.checkNotNull(key);
    CallSnapshot snapshot = mRecordProvider.getCallByKey(key);
    if (snapshot == null) {
      return null;
    }
    return snapshot.getFilePath();
  }

  /* package */ ExecutorService getExecutor() {
    return mExecutor;
  }

  static class Builder {
    private ExecutorService mExecutorService;
    private DownloadRecordProvider mDownloadRecordProvider;
    private boolean mIsDebug;
    private int mConcurrentCalls;

    /**
     * By default, debug is off and two dispatchers are used.
     */
    Builder() {
      mIsDebug = false;
      mConcurrentCalls = DEFAULT_CONCURRENT_CALLS;
    }

    public FileDownloader build() {
      // Defaults are filled in at build time only for the executor and the provider that were not
      // set.
      if (mExecutorService == null) {
        mExecutorService = Executors.newCachedThreadPool();
      }
      if (mDownloadRecordProvider == null) {
        mDownloadRecordProvider = new DefaultRecordProvider(getContext());
      }

      return new FileDownloader(this);
    }
  }
}
