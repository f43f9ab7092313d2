/*
 * Decides whether an activity's page has drawn real content, times how long that took, and hands
 * the finished record to a WatchCallback. startWatch first classifies the page as Native, CRN, H5
 * or Flutter and arms a timeout. It then either waits for a layout pass and hands off to
 * UIWatchExecutor, or walks the decor view tree every 60 ms looking for enough readable text.
 * Per-activity state lives in WatchEntry objects keyed by the activity's hashCode, and the static
 * watchCodes set marks which activities have a run in progress. Finishing paths (text found,
 * timeout, load error, user leaving) end in log or logH5New, which clear the flag, deactivate the
 * entry and report it. Separate screenshot methods capture the window of a failed run and can
 * re-check its pixels to mark the page as rendered after all.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.upload.CTCurrentWindowImageManager;
import ctrip.android.service.upload.CTUploadFileImageCallback;
import ctrip.android.service.upload.CTUploadFileImageModel;
import ctrip.android.whitescreen.WhiteScreenUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * The private constructor and eager static instance make this a single shared object, so every
 * setter below changes behaviour for all activities at once.
 */
public class Watch {
    public static final String TAG = "CTUIWatch";
    private static final Watch instance = new Watch();
    private static final int maxTextViewsCount = 5;
    private static final int middleTextViewsCount = 5;
    private static final int minTextViewsCount = 2;
    private static final int invalidTextViewCount = 1;
    private static final int invalidMinLengthTextViewCount = 3;
    public static boolean DEBUG = false;
    /**
     * A text exactly this long counts as a short word; isTextValid needs a text strictly longer
     * than this.
     */
    public static final int DEFAULT_MIN_VALID_TEXT_LENGTH = 2;
    /**
     * A text at least this long counts as valid content even if it contains a word from the text
     * blacklist.
     */
    public static final int DEFAULT_VALID_TEXT_LENGTH = 20;
    /**
     * Views whose exact runtime class is in this list count as content on their own when visible
     * in the scan region; the match uses getClass equality, so subclasses do not match.
     */
    public static List<Class> directShowViewClass = new ArrayList<>();
    /**
     * Text文字 可能的白屏标记
     */
    public static List<String> ignoreText = Arrays.asList("精彩即将呈现", "再试一次", "请检查网络设置后再试", "网络不给力_正在加载中");
    /**
     * Optional hook that changes the scan order of a ViewGroup's children; reOrderSubViews
     * swallows its exceptions and falls back to the child's own index.
     */
    private static ReOrderProvider reOrderProvider;
    /**
     * Hash codes of activities with a watch in progress; startWatch refuses to start a second run
     * while a code is present, and the content scan loop stops once the code is removed.
     */
    static Set<Integer> watchCodes = new HashSet<>();
    /**
     * The three base-class sets are checked by getPageType in the order H5, CRN, then Flutter, and
     * any of them may be null.
     */
    static Set<Class> flutterBaseClassSet;
    static Set<Class> h5BaseClassSet;
    static Set<Class> crnBaseClassSet;

    /**
     * URL substrings; an entry whose URL contains any of them is never logged, timed or
     * screenshotted.
     */
    private final CopyOnWriteArraySet<String> watchBlackList = new CopyOnWriteArraySet<>();
    private WatchCallback handle;
    /**
     * Maps an activity hashCode to its WatchEntry; entries must be put here through
     * setCurrentEntry before startWatch does anything.
     */
    private WatchEntryCollector collector = new WatchEntryCollector();
    private int mMinValidTextLength = DEFAULT_MIN_VALID_TEXT_LENGTH;
    private int mValidTextLength = DEFAULT_VALID_TEXT_LENGTH;
    /**
     * When false, captureScreenDrawableAndAnalyze skips the pixel re-check and reports no
     * analysis.
     */
    private boolean nativePixelReCheck = true;
    /**
     * Percent chance (1 to 100) of a success screenshot when the measured time is above
     * successScreenShotThreshold.
     */
    private int higherSuccessShotPercent;
    /**
     * Percent chance of a success screenshot when the measured time is at or below
     * successScreenShotThreshold.
     */
    private int lowerSuccessShotPercent;
    private long successScreenShotThreshold;
    private boolean screenShotOpen;
    private boolean newPixelCheckPlan;
    private boolean showRefreshWidget;
    private int ignoreOnlyPicInH5ShotPercent;
    private boolean screenshotH5Block;
    private boolean reportH5SuccessImmediately;
    private boolean leavePageReportImmediately;
    //忽略这些文字
    private final CopyOnWriteArraySet<String> mTextWordBlackList = new CopyOnWriteArraySet<>();
    private UIWatchBaseProvider watchBaseProvider = null;
    /**
     * Runs the pixel-based check started by scanWithPix; it is also passed to each TimeoutCheck.
     */
    UIWatchExecutor uiWatchExecutor = new UIWatchExecutor();

    private Watch() {
    }

    /**
     * Adds to the existing set without clearing it, so repeated calls accumulate entries; a null
     * set changes nothing.
     */
    void setBlackList(Set<String> blackList) {
        if (blackList != null)
            watchBlackList.addAll(blackList);
    }

    /**
     * Replaces the whole set; passing null leaves it empty, which makes isTextValid skip the
     * blacklist entirely.
     */
    void setTextWordBlackList(Set<String> textWordBlackList) {
        mTextWordBlackList.clear();
        if (textWordBlackList != null)
            mTextWordBlackList.addAll(textWordBlackList);
    }

    /**
     * Keyed by the instance's hashCode, the same key the collector uses, so the check is per
     * activity instance rather than per class.
     */
    public static boolean isWatching(Activity activity) {
        if (watchCodes.contains(activity.hashCode())) {
            LogUtil.i(TAG, activity.getClass().getName() + " is watching");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the watch should be skipped. A platform or androidx Fragment passed as
     * object takes precedence over the activity as the class whose UIWatchIgnore annotation is
     * read. With ignore=true the entry is flagged and true is returned; with ignore=false the flag
     * is cleared; with no annotation the entry's flag is left as it was and false is returned.
     */
    private boolean watchIgnoreAnnotationCheck(Activity activity, Object object, WatchEntry entry) {
        if (activity == null) return true;
        Object watchEntity = activity;
        if (object instanceof Fragment) {
            watchEntity = object;
        }
        if (object instanceof androidx.fragment.app.Fragment) {
            watchEntity = object;
        }
        UIWatchIgnore uiWatchIgnore = watchEntity.getClass().getAnnotation(UIWatchIgnore.class);
        if (uiWatchIgnore != null) {
            if (uiWatchIgnore.ignore()) {
                entry.setIgnoredWatcher(true);
                return true;
            } else {
                entry.setIgnoredWatcher(false);
                return false;
            }
        }
        return false;
    }

    /**
     * Adds or removes the activity code in the shared watchCodes set; removing is how log and
     * timeout stop the polling loop.
     */
    void enableWatch(int code, boolean enable) {
        if (enable) {
            watchCodes.add(code);
        } else {
            watchCodes.remove(code);
        }
    }

    /**
     * Starts one watch run for an activity whose WatchEntry is already registered; without one it
     * returns silently. The order matters: the ignore check, then the in-progress check, then the
     * watch flag, then page typing, timeout arming and finally the chosen scan strategy.
     */
    void startWatch(Activity activity, Object object, boolean isCustomWatch, boolean isContentV2, boolean postUntilPerClick, boolean isH5ScanJS, CTUIWatch.StartWatchCallback startWatchCallback) {
        if (this.collector == null) return;
        WatchEntry currentEntry = this.collector.get(activity.hashCode());
        if (currentEntry == null) return;
        // Runs before the watch flag is set, so an ignored page never appears in watchCodes.
        if (watchIgnoreAnnotationCheck(activity, object, currentEntry)) {
            LogUtil.i(TAG, activity.getClass().getName() + " is UIWatchIgnore");
            return;
        }
        if (isWatching(activity)) {
            LogUtil.i(TAG, activity.getClass().getName() + " is watching");
            return;
        }
        // Set before any scanning so a repeated startWatch for the same activity returns at
        // isWatching until log or timeout clears it.
        enableWatch(activity.hashCode(), true);
        String type = getPageType(activity, activity.getClass());
        currentEntry.setPageType(type);
        currentEntry.setLogRenderSender(null);
        if ("CRN".equals(type)) {
            currentEntry.setCrnLoadStep("crn_create_view");
        }

        // A custom watch records the page type and returns before any timeout is armed or any scan
        // starts, so nothing in this method will finish the run.
        if (isCustomWatch) {
            currentEntry.setUseCustomWatch(true);
            return;
        }
        if (handle != null) {
            handle.startCheck();
        }

        // Cancels a timer left from an earlier run, which matters when refreshWatch restarts the
        // watch on the same entry.
        currentEntry.clearTimeout();

        //h5 超时时间
        final int H5TimeOutMillSecond = 15000;
        // H5 pages get 15000 ms before TimeoutCheck fires; every other type gets 10000 ms.
        if (StringUtil.equalsIgnoreCase(type, "H5")) {
            currentEntry.startTimeout(H5TimeOutMillSecond, new TimeoutCheck(activity, uiWatchExecutor));
        } else {
            currentEntry.startTimeout(10000, new TimeoutCheck(activity, uiWatchExecutor));
        }
        currentEntry.setTtiStartScanTime(System.currentTimeMillis());

        // Strategy choice: H5 with isH5ScanJS goes to scanWithJS; other H5 pages and CRN pages
        // without isContentV2 use the pixel path; Flutter gets no scan here and ends only by
        // timeout or an outside report; everything else, e.g. CRN with isContentV2 true or Native,
        // uses the content scan.
        boolean isPix = false;
        boolean isJSFlutter = false;
        if (StringUtil.equalsIgnoreCase(type, "H5") || (StringUtil.equalsIgnoreCase(type, "CRN") && !isContentV2)) {
            isPix = true;
        }
        if (StringUtil.equalsIgnoreCase(type, "H5") && isH5ScanJS) {
            isJSFlutter = true;
        }
        // Called after the timeout is armed but before the scan starts.
        if (startWatchCallback != null) {
            startWatchCallback.startWatch();
        }

        if (isJSFlutter) {
            scanWithJS();
        } else if (isPix) {
            scanWithPix(activity);
        } else if (!"Flutter".equals(type)) {
            scanWithContent(currentEntry, activity, postUntilPerClick, isContentV2);
        }
    }

    public void scanWithJS() {
    }

    /**
     * Waits for the decor view's next global layout and then starts the executor; the listener
     * removes itself, so one call starts the executor once.
     */
    public void scanWithPix(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                uiWatchExecutor.start(activity);
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Builds a probe runnable that walks the view tree once per pass and re-posts itself every 60
     * ms until enough text is found or the watch flag is cleared. In postUntilPerClick mode the
     * first pass waits for a draw and a post on the decor view so draw timings can be recorded;
     * otherwise it is posted at once.
     */
    public void scanWithContent(WatchEntry currentEntry, Activity activity, boolean postUntilPerClick, boolean isContentV2) {
        // Computed once here; reCalcScanRect only recomputes it per pass when the entry has a
        // custom edge ignore.
        final Rect godRegion = getScanRect(currentEntry);
        final Runnable test = new Runnable() {

            @Override
            public void run() {

                // This check is what ends the 60 ms loop when no text appears: log or timeout
                // removes the code and the next pass returns here.
                if (!watchCodes.contains(activity.hashCode())) {
                    return;
                }
                if (currentEntry.isCustomWatch()) {
                    return;
                }
                final List<View> subViews = new ArrayList<>();
                final List<View> ignoreViews = new ArrayList<>();

                final ArrayList<View> textViews = new ArrayList<>();
                final ArrayList<View> singleTextView = new ArrayList<>();

                // Assumes the entry is still registered, since addCheckTimes dereferences it
                // directly.
                getInstance().addCheckTimes(activity.hashCode());
                final Rect mGodRegion = reCalcScanRect(currentEntry, godRegion);
                View targetView = getScanRootView(activity);
                if (targetView == null) {
                    // No window or decor view yet; try again on the next 60 ms tick.
                    ThreadUtils.postDelayed(this, 60);
                    return;
                }

                // Debug tree of the scanned views keyed by class name; it is only stored on the
                // entry after a failed pass, so it holds the last failing scan.
                JSONObject recordTree = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                recordTree.put(targetView.getClass().getName(), jsonArray);

                if (!targetView.isShown()) {
                    addChildViewAttr(jsonArray, "visible", false);
                }


                recordTree.put("ScanRect", "ScanRect == " + mGodRegion.toString());

                // Reset on every pass; the traversal sets it again if it meets a React surface
                // view whose only child has zero width or height.
                currentEntry.setHasCRNRootVIewFrameError(false);


                boolean findValid_ts = findTextViewWithText(currentEntry, activity, mGodRegion, targetView, subViews, ignoreViews, textViews, singleTextView, recordTree, jsonArray);

                // Recorded on failing passes too; recordViewCount ignores the call once the entry
                // is inactive.
                recordViewCount(activity.hashCode(), subViews.size(), ignoreViews.size());
                // Joins the found texts with "_,_" after each item. Plain view text is cut to 10
                // characters by filter, so "Hello World!" becomes "Hello Worl_,_", while custom
                // scan-info texts are appended whole.
                if (subViews.size() > 0) {
                    ConcurrentHashMap<String, String> extParams = new ConcurrentHashMap<>();
                    StringBuilder builder = new StringBuilder();
                    for (View view : subViews) {
                        if (CTUIWatchUtil.isCTUIWatchCustomerScanInfo(view)) {
                            builder.append(appendTextList(CTUIWatchUtil.getScanTextFromCTUIWatchCustomerScanInfo((CTUIWatchCustomerScanInfo) view)));
                        } else if (CTUIWatchUtil.viewNeedScan(view)) {
                            builder.append(filter(CTUIWatchUtil.getScanViewText(view))).append("_,_");
                        }
                    }
                    String scanTextViews = builder.toString();
                    LogUtil.i(TAG, "scanTextViews:" + scanTextViews);
                    extParams.put("scanTexts", scanTextViews);
                    currentEntry.setExtParams(extParams);
                } else {
                    LogUtil.i(TAG, "not found any valid text..");
                    // Drops scanTexts left by an earlier pass so a stale list is not reported with
                    // an empty scan.
                    removeScanTextInfo(currentEntry);
                }

                // Success: activity-supplied extra info is passed to setExtParams after the scan
                // texts, the end time is stamped and log reports the run.
                if (findValid_ts) {
                    if (activity instanceof CTUIWatchInfoProvider) {
                        currentEntry.setExtParams(((CTUIWatchInfoProvider) activity).getWatchPageExtUserInfo());
                    }
                    currentEntry.setTtiCheckEndTime(System.currentTimeMillis());
                    getInstance().log(activity.hashCode());
                } else {
                    // Failure: keep this pass's tree for diagnosis and poll again in 60 ms.
                    currentEntry.setViewTreeRecord(recordTree.toJSONString());
                    ThreadUtils.postDelayed(this, 60);
                }

            }
        };
        // postUntilPerClick waits for the page to draw before scanning; without a root view it
        // falls back to plain polling, and no draw time is recorded on that path.
        if (postUntilPerClick) {
            if (getScanRootView(activity) == null) {
                ThreadUtils.postDelayed(test, 60);
                return;
            }
            // Each draw stamps the draw time until the posted removal runs, so later draws in
            // between overwrite it. The removal is posted because ViewTreeObserver rejects
            // removing an OnDrawListener while onDraw is being dispatched.
            ViewTreeObserver.OnDrawListener onDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    LogUtil.e("UIWatch", "onDrawListener");
                    getInstance().recordDrawTime(activity.hashCode());
                    final Object onDrawListenerTmp = this;
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener((ViewTreeObserver.OnDrawListener) onDrawListenerTmp);
                        }
                    });
                }
            };
            activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(onDrawListener);
            // The decor view post runs from the view's own message queue and then hands off once
            // more through ThreadUtils.post before deciding what to do.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {

                            // With isContentV2 the post-draw time is recorded and the polling scan
                            // starts; otherwise the run is logged right away, so the post-draw
                            // moment becomes the finish time.
                            if (isContentV2) {
                                //这里不论是否成功，都要去setPostAndDrawTime和执行逻辑处理
                                getInstance().recordPostDrawTime(activity.hashCode());

                                test.run();
                            } else {
                                getInstance().log(activity.hashCode());
                            }
                        }
                    });
                }
            });
        } else {
            ThreadUtils.post(test);
        }
    }

    /**
     * Returns the decor view or null; any exception is printed and turned into null, which callers
     * treat as "not ready, retry in 60 ms".
     */
    private View getScanRootView(Activity activity) {
        if (activity == null) return null;
        try {
            if (activity.getWindow() != null) {
                return activity.getWindow().getDecorView();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes only the scanTexts key and leaves other extra parameters on the entry untouched.
     */
    private static void removeScanTextInfo(WatchEntry currentEntry) {
        if (currentEntry == null) return;
        try {
            Map map = currentEntry.getExtParams();
            if (map != null) {
                map.remove("scanTexts");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the precomputed rect, so callers may change it freely; when a custom edge
     * ignore is set it is rebuilt from the entry's current fractions, so changes made after
     * startWatch apply on the next pass.
     */
    private static Rect reCalcScanRect(WatchEntry currentEntry, Rect godRegion) {
        Rect mGodRegion = new Rect(godRegion);
        if (currentEntry != null) {
            if (currentEntry.hasSetCustomerEdgeIgnore()) {
                mGodRegion = getScanRect(currentEntry);
            }
        }
        return mGodRegion;
    }

    /**
     * Full screen width with the top and bottom trimmed by fractions of screen height. Example:
     * height 2000, top 0.1, bottom 0.05 gives top 200 and bottom 2000 - 100 = 1900. Metrics come
     * from the application context, not from the activity's window.
     */
    public static Rect getScanRect(WatchEntry currentEntry) {
        final Resources resources = FoundationContextHolder.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        int t = (int) (height * currentEntry.getEdgeIgnoreTop());
        int b = (int) (height * currentEntry.getEdgeIgnoreBottom());

        Rect screenRect = new Rect();
        screenRect.top = t;
        screenRect.bottom = height - b;
        screenRect.left = 0;
        screenRect.right = width;
        return screenRect;
    }

    public static void addDirectShowViewClass(Class claxx) {
        directShowViewClass.add(claxx);
    }

    /**
     * Tests the view's visible global rect against the scan rect shifted by one pixel;
     * inRegionAndShow uses the unshifted rect.
     */
    private boolean inRegion(Rect region, View targetView) {
        Rect targetViewRect = new Rect();
        targetView.getGlobalVisibleRect(targetViewRect);

        return Rect.intersects(targetViewRect, combineEffectiveScanRect(region));
    }


    /**
     * Moves every edge by +1, so the rect keeps its size and shifts one pixel right and down:
     * (0,200,1080,1900) becomes (1,201,1081,1901).
     */
    private Rect combineEffectiveScanRect(Rect scanRect) {
        if (scanRect == null) return null;
        Rect effectScanRect = new Rect();
        effectScanRect.left = scanRect.left + 1;
        effectScanRect.right = scanRect.right + 1;
        effectScanRect.bottom = scanRect.bottom + 1;
        effectScanRect.top = scanRect.top + 1;
        return effectScanRect;
    }

    /**
     * Requires both overlap with the scan region and that the view is shown with some unclipped
     * part on screen.
     */
    private boolean inRegionAndShow(Rect region, View targetView) {
        Rect targetViewRect = new Rect();
        targetView.getGlobalVisibleRect(targetViewRect);
        return Rect.intersects(targetViewRect, region) && visible(targetView);
    }

    /**
     * Replaces the list reference outright; callers holding the old list do not see later changes.
     */
    public static void setIgnoreText(List<String> ignoreText) {
        Watch.ignoreText = ignoreText;
    }

    public static void setReOrderProvider(ReOrderProvider reOrderProvider) {
        Watch.reOrderProvider = reOrderProvider;
    }

    private boolean specialTransparentCheck(Activity activity, View view) {
        return false;
    }

    /**
     * Returns children in scan order. Children are collected from the last index down, and the
     * sort puts the highest reorder index first, breaking ties by the higher original index. With
     * no provider and children 0,1,2 the order is 2,1,0; if the provider maps child 0 to 5, the
     * order becomes 0,2,1. A null or empty group gives an empty list.
     */
    private List<OrderViewModel> reOrderSubViews(ViewGroup root) {
        if (root == null) return Collections.emptyList();
        if (root.getChildCount() == 0) return Collections.emptyList();
        int childCount = root.getChildCount();
        ArrayList<OrderViewModel> orderViews = new ArrayList<>(childCount);
        for (int i = childCount - 1; i >= 0; i--) {
            Integer reorderIndex = null;
            if (reOrderProvider != null) {
                try {
                    reorderIndex = reOrderProvider.getReOrder(root, i);
                } catch (Exception ignored) {
                }
            }
            // A null answer or a thrown exception from the provider both leave the child at its
            // own index.
            if (reorderIndex == null) reorderIndex = i;
            OrderViewModel orderViewModel = new OrderViewModel();
            orderViewModel.mOriginalIndex = i;
            orderViewModel.mReOrderIndex = reorderIndex;
            orderViewModel.mTargetView = root.getChildAt(i);
            orderViews.add(orderViewModel);

        }
        if (!orderViews.isEmpty()) {
            // The parameters are named second and first in that order, so each comparison is
            // reversed and the sort runs from largest to smallest.
            Collections.sort(orderViews, new Comparator<OrderViewModel>() {
                //实现从大到小排列
                //升序 是前数 - 后数
                @Override
                public int compare(OrderViewModel second, OrderViewModel first) {
                    if (first == null || first.mReOrderIndex == null) {
                        return 1;
                    } else if (second == null || second.mReOrderIndex == null) {
                        return -1;
                    }
                    if (second.mReOrderIndex.equals(first.mReOrderIndex)) {
                        return first.mOriginalIndex.compareTo(second.mOriginalIndex);
                    } else {
                        return first.mReOrderIndex.compareTo(second.mReOrderIndex);
                    }
                }
            });

        } else {
            return Collections.emptyList();
        }
        return orderViews;
    }

    /**
     * One child plus its original index and the index used for sorting; both indexes are always
     * filled before sorting.
     */
    private class OrderViewModel {
        Integer mReOrderIndex;
        Integer mOriginalIndex;
        View mTargetView;

    }

    /**
     * Depth-first walk that returns true once the page has content: one valid text, three short
     * words, or a visible direct-show view. The lists are shared by every level of the recursion,
     * so a count reached deep in one branch ends the whole walk. Each level also writes what it
     * saw into recordTree and jsonArray for debugging.
     */
    private boolean findTextViewWithText(WatchEntry currentEntry,
                                         Activity activity,
                                         Rect mGodRegion,
                                         View targetView,
                                         final List<View> subViews,
                                         final List<View> ignoreViews,
                                         final ArrayList<View> textViews,
                                         final ArrayList<View> singleTextView,
                                         JSONObject recordTree,
                                         JSONArray jsonArray) {
        // Out-of-region views are pruned with their whole subtree and only noted in the debug
        // tree.
        if (!inRegion(mGodRegion, targetView)) {
            Rect targetViewRect = new Rect();
            targetView.getGlobalVisibleRect(targetViewRect);
            addChildViewAttr(jsonArray, "ScanIgnore", "Out of Region. targetViewRect == " + targetViewRect.toString());
            return false;
        }

        if (textViews.size() >= 1 || singleTextView.size() >= 3) {
            return true;
        }

        // A custom scan-info view supplies its own text list. The view is added to subViews once,
        // but it is added to textViews or singleTextView once per qualifying string, so a single
        // view can satisfy the three-short-words rule alone.
        if (CTUIWatchUtil.isCTUIWatchCustomerScanInfo(targetView)) {
            CTUIWatchCustomerScanInfo customerScanInfo = (CTUIWatchCustomerScanInfo) targetView;
            List<String> infoList = CTUIWatchUtil.getScanTextFromCTUIWatchCustomerScanInfo(customerScanInfo);
            addChildViewAttr(jsonArray, "content", infoList != null ? JSON.toJSONString(infoList) : "");
            if (infoList != null && !infoList.isEmpty() && inRegionAndShow(mGodRegion, targetView)) {
                subViews.add(targetView);
                for (String text : infoList) {
                    // Empty and one-character strings are skipped before classification.
                    if (!TextUtils.isEmpty(text) && text.length() > 1) {
                        boolean validText = isTextValid(currentEntry, text);
                        if (validText) {
                            textViews.add(targetView);
                        } else if (isMinLengthValidWordText(currentEntry, text)) {
                            singleTextView.add(targetView);
                        }
                    }
                    if (textViews.size() >= 1 || singleTextView.size() >= 3) {
                        return true;
                    }
                }
            }
        } else if (CTUIWatchUtil.viewNeedScan(targetView)) {
            //粗略判断是 text控件

            String text = CTUIWatchUtil.getScanViewText(targetView);
            addChildViewAttr(jsonArray, "content", text != null ? text : "");
            // The text is written to the debug tree even when the view is hidden or out of region,
            // but only visible in-region views are counted.
            if (inRegionAndShow(mGodRegion, targetView)) {
                if (!TextUtils.isEmpty(text) && text.length() > 1) {
                    subViews.add(targetView);
                    boolean validText = isTextValid(currentEntry, text);
                    if (validText) {
                        textViews.add(targetView);
                    } else if (isMinLengthValidWordText(currentEntry, text)) {
                        singleTextView.add(targetView);
                    }
                }
            }

            if (textViews.size() >= 1 || singleTextView.size() >= 3) {
                return true;
            }
        } else {
            // Containers are scanned child by child in reOrderSubViews order, top-most first.
            if (targetView instanceof ViewGroup) {
                // Rects of opaque, shown children already scanned; a later child whose rect lies
                // entirely inside one is treated as hidden behind it and skipped.
                List<Rect> bgTransViewRegions = new ArrayList<>();
                ViewGroup crtRoot = (ViewGroup) targetView;
                final List<OrderViewModel> orderViews = reOrderSubViews(crtRoot);
                if (checkCRNRootVIewFrameError(crtRoot)) {
                    currentEntry.setHasCRNRootVIewFrameError(true);
                }

                JSONArray crtJsonArray = new JSONArray();
                // Keyed by class name, so two sibling groups of the same class overwrite each
                // other's entry in the debug tree.
                recordTree.put(targetView.getClass().getName(), crtJsonArray);

                if (!targetView.isShown()) {
                    addChildViewAttr(crtJsonArray, "visible", false);
                }

                for (OrderViewModel orderViewModel : orderViews) {
                    if (orderViewModel == null) continue;
                    View subView = orderViewModel.mTargetView;
                    Rect subViewGlobalRRegion = new Rect();
                    subView.getGlobalVisibleRect(subViewGlobalRRegion);

                    // skip children fully covered by an opaque sibling already scanned
                    if (!bgTransViewRegions.isEmpty()) {
                        boolean inRegion = false;
                        for (Rect bgTransViewRegion : bgTransViewRegions) {
                            if (bgTransViewRegion.contains(subViewGlobalRRegion)) {
                                inRegion = true;
                                break;
                            }
                        }
                        if (inRegion) continue;
                    }

                    JSONObject sunVIwObject = new JSONObject();
                    JSONArray subArray = new JSONArray();

                    if (!subView.isShown()) {
                        addChildViewAttr(subArray, "visible", false);
                    }

                    sunVIwObject.put(subView.getClass().getName(), subArray);

                    // The child's subtree is added to the debug tree before the result is checked,
                    // so a successful pass still records the branch that succeeded.
                    boolean isValidTextViews = findTextViewWithText(currentEntry, activity, mGodRegion, subView, subViews, ignoreViews, textViews, singleTextView, sunVIwObject, subArray);
                    crtJsonArray.add(sunVIwObject);

                    if (isValidTextViews) {
                        return true;
                    }
                    // Checked after recursing, so an opaque child is scanned itself before it
                    // hides siblings that come later in the order; an alpha of 255 marks a fully
                    // opaque background drawable.
                    if (subView.getBackground() != null && subView.getBackground().getAlpha() == 255) {
                        if (subView.isShown()) {
                            bgTransViewRegions.add(subViewGlobalRRegion);
                        }
                    }
                }
            }
        }

        boolean hasTextView = false;
        // Reached by every branch that did not already return true; a direct-show view counts as
        // content without any text and is added to ignoreViews, which becomes the ignore count in
        // recordViewCount.
        if (directShowViewClass.contains(targetView.getClass())) {
            if (inRegionAndShow(mGodRegion, targetView)) {
                ignoreViews.add(targetView);
                return true;
            }
        }

        return hasTextView;
    }

    /**
     * Matches the React surface class by name only and returns true only when it has exactly one
     * child with zero width or height.
     */
    private boolean checkCRNRootVIewFrameError(ViewGroup crtRoot) {
        if (crtRoot == null) return false;
        if (!"com.facebook.react.runtime.ReactSurfaceView".contentEquals(crtRoot.getClass().getName()))
            return false;
        int childCount = crtRoot.getChildCount();
        if (childCount != 1) {
            return false;
        }
        View child = crtRoot.getChildAt(0);
        if (child.getWidth() == 0 || child.getHeight() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends a one-key object such as {"visible": false}; a null array is ignored.
     */
    private void addChildViewAttr(JSONArray jsonArray, String v, Object visible) {
        if (jsonArray == null) return;
        JSONObject object = new JSONObject();
        object.put(v, visible);
        jsonArray.add(object);
    }

    /**
     * With the defaults 2 and 20: "ab" fails on length, a 20-character text passes at once, and a
     * 3 to 19 character text passes unless it contains a blacklisted word. A blacklist hit also
     * marks the entry so later pixel checks are skipped.
     */
    private boolean isTextValid(WatchEntry currentEntry, String text) {
        if (TextUtils.isEmpty(text)) return false;
        if (text.length() <= mMinValidTextLength) return false;
        if (text.length() >= mValidTextLength) return true;
        if (mTextWordBlackList.isEmpty()) return true;
        for (String blackText : mTextWordBlackList) {
            if (text.contains(blackText)) {
                if (currentEntry != null) {
                    currentEntry.setIgnorePixelReCheck(true);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts only texts exactly mMinValidTextLength long (two characters by default) that contain
     * no blacklisted word; callers reach it only after isTextValid has failed.
     */
    private boolean isMinLengthValidWordText(WatchEntry currentEntry, String text) {
        if (TextUtils.isEmpty(text)) return false;
        if (text.length() != mMinValidTextLength) return false;
        for (String blackText : mTextWordBlackList) {
            if (text.contains(blackText)) {
                if (currentEntry != null) {
                    currentEntry.setIgnorePixelReCheck(true);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the view and all its ancestors are visible and getGlobalVisibleRect reports
     * some part left unclipped on screen.
     */
    private boolean visible(View targetView) {
        if (!targetView.isShown()) return false;
        Rect glbalVisableRect = new Rect();
        boolean currentViewVisible = targetView.getGlobalVisibleRect(glbalVisableRect);
        return currentViewVisible;
    }

    public WatchEntry getCurrentEntry(int mActivityCode) {
        return this.collector.get(mActivityCode);
    }

    void addCheckTimes(int mActivityCode) {
        getCurrentEntry(mActivityCode).checkTimes++;
    }

    void setCurrentEntry(int mActivityCode, WatchEntry entry) {
        this.collector.put(mActivityCode, entry);
    }

    /**
     * log runs first so the entry is finished and reported before the render sender is flushed; if
     * the run had already ended, log returns early but the sender is still flushed.
     */
    void crnErrorCallback(Activity activity) {
        if (activity == null) return;
        WatchEntry currentEntry = getInstance().getCurrentEntry(activity.hashCode());
        if (currentEntry == null) return;
        currentEntry.setErrorType("crn-load-fail");
        currentEntry.setTtiCheckEndTime(System.currentTimeMillis());
        log(activity.hashCode());
        if (currentEntry.getLogRenderSender() != null) {
            currentEntry.getLogRenderSender().doLog(true);
        }
    }

    /**
     * The decor view tag is cleared before the entry check, so it is cleared even when no entry
     * exists.
     */
    void h5ErrorCallback(Activity activity) {
        if (activity == null) return;
        WatchEntry currentEntry = getInstance().getCurrentEntry(activity.hashCode());
        activity.getWindow().getDecorView().setTag(8686975, null);
        if (currentEntry == null) return;
        currentEntry.setErrorType("h5-load-fail");
        currentEntry.setTtiCheckEndTime(System.currentTimeMillis());
        log(activity.hashCode());
        if (currentEntry.getLogRenderSender() != null) {
            currentEntry.getLogRenderSender().doLog(true);
        }
    }

    /**
     * Only an active run is marked as user-leave-page, so a run already finished keeps its own
     * result.
     */
    public void onLeavePage(Activity activity) {
        if (activity == null) return;
        int activityCode = activity.hashCode();
        WatchEntry currentEntry = getCurrentEntry(activityCode);
        if (currentEntry == null) {
            return;
        }
        if (!currentEntry.isActive()) {
            return;
        }
        currentEntry.setErrorType("user-leave-page");
        currentEntry.setTtiCheckEndTime(System.currentTimeMillis());
        log(activityCode);
        if (currentEntry.getLogRenderSender() != null) {
            currentEntry.getLogRenderSender().doLog(true);
        }
    }

    /**
     * Called by TimeoutCheck. An inactive Flutter entry is just torn down without reporting; any
     * other entry is marked check-time-out with the exception page and logged, and log itself
     * ignores an entry that is already inactive.
     */
    void timeout(int mActivityCode, String exceptionPage) {

        WatchEntry currentEntry = getCurrentEntry(mActivityCode);
        if (currentEntry == null) {
            return;
        }
        if ("Flutter".equals(currentEntry.getPageType()) && !currentEntry.isActive()) {
            enableWatch(mActivityCode, false);
            currentEntry.setActive(false);
            currentEntry.clearTimeout();
            return;
        }
        currentEntry.setErrorType("check-time-out");
        currentEntry.setTtiCheckEndTime(System.currentTimeMillis());
        currentEntry.setExceptionPage(exceptionPage);
        log(mActivityCode);
        if (currentEntry.getLogRenderSender() != null) {
            currentEntry.getLogRenderSender().doLog(true);
        }
    }

    public static Watch getInstance() {
        return instance;
    }

    /**
     * Draws a number from 1 to 100 and captures when it is above 100 minus the percent, giving a
     * percent/100 chance. Example: tti 800 ms with a 1000 ms threshold and lowerSuccessShotPercent
     * 5 captures when the draw is 96 to 100. The H5 image-only sampling is tried first.
     */
    private boolean needScreenCaptureWhenSuccess(WatchEntry currentEntry) {
        if (currentEntry == null) {
            return false;
        }
        boolean rtn = false;
        if (needScreenCaptureWhenH5IgnorePic(currentEntry)) {
            rtn = true;
        } else {
            // Measured time is finish minus start plus the entry's time offset.
            long tti = currentEntry.getFinishTime() - currentEntry.getStartTime() + currentEntry.getTimeOffset();
            //随机1-100
            int random = new Random().nextInt(100) + 1;
            if (tti <= successScreenShotThreshold) {
                if (random > 100 - lowerSuccessShotPercent) {
                    rtn = true;
                }
            } else {
                if (random > 100 - higherSuccessShotPercent) {
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    private boolean needScreenCaptureWhenH5IgnorePic(WatchEntry currentEntry) {
        if (currentEntry == null) {
            return false;
        }
        boolean result = false;
        // Only H5 entries flagged as showing images without text are sampled here.
        if ("H5".equalsIgnoreCase(currentEntry.getPageType()) && currentEntry.isIgnoreOnlyPicInH5()) {
            int random = new Random().nextInt(100) + 1;
            if (random > 100 - ignoreOnlyPicInH5ShotPercent) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Success screenshots need an activity reference, the screenshot switch and a passed sampling
     * roll; the inner method then starts the capture and returns its file name.
     */
    synchronized String getSuccessActivityScreenCaptureDrawableName(WatchEntry currentEntry) {
        if (currentEntry == null || currentEntry.getCurrentActivityRef() == null) {
            return null;
        }
        if (!screenShotOpen) {
            return null;
        }
        if (!needScreenCaptureWhenSuccess(currentEntry)) {
            return null;
        }
        return getActivityScreenCaptureDrawableNameInner(currentEntry);
    }

    /**
     * Failure screenshots are skipped for successful runs and for user-leave-page runs shorter
     * than 2.0 seconds; 1500 ms gives 1.5 and returns null.
     */
    synchronized String getFailedActivityScreenCaptureDrawableName(WatchEntry currentEntry) {
        if (currentEntry == null || currentEntry.getCurrentActivityRef() == null) {
            return null;
        }
        if (!screenShotOpen) {
            return null;
        }
        if (currentEntry.isSuccess()) {
            return null;
        }

        String failedCode = currentEntry.getErrorType();
        long time = currentEntry.getFinishTime() - currentEntry.getStartTime() + currentEntry.getTimeOffset();
        double finalDuration = time / 1000.0;

        if ("user-leave-page".equalsIgnoreCase(failedCode) && finalDuration < 2.0) {
            //不上传截图
            return null;
        }
        return getActivityScreenCaptureDrawableNameInner(currentEntry);
    }

    /**
     * Pixel re-check for a failed run. Each early exit reports (null, false). The analysis waits
     * for the bitmap produced by getActivityScreenCaptureDrawableNameInner, so that method must
     * already have created the entry's latch and started the capture.
     */
    synchronized void captureScreenDrawableAndAnalyze(final WatchEntry currentEntry, final CaptureAndAnalyzeDrawableCallback captureAndAnalyzeDrawableCallback) {
        if (currentEntry == null || currentEntry.getCurrentActivityRef() == null) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        if (!screenShotOpen) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        if (currentEntry.isSuccess()) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        String errorType = currentEntry.getErrorType();
        long time = currentEntry.getFinishTime() - currentEntry.getStartTime() + currentEntry.getTimeOffset();
        double finalDuration = time / 1000.0;
        // Success was already ruled out above, so any run shorter than 2 seconds stops here, not
        // only user-leave-page runs.
        if (("user-leave-page".equalsIgnoreCase(errorType) || !currentEntry.isSuccess()) && (finalDuration < 2.0)) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        final Activity activity = currentEntry.getCurrentActivityRef().get();

        if (activity == null) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
            return;
        }
        // The wait and pixel work happen off the calling thread; the latch wait is capped at 2000
        // ms.
        if (currentEntry.getStartTime() > 0) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        Bitmap entryBitmap = currentEntry.getScreenShotBitmap();
                        if (entryBitmap == null) {
                            currentEntry.getLatch().await(2000, TimeUnit.MILLISECONDS);
                            entryBitmap = currentEntry.getScreenShotBitmap();
                        }
                        // Re-checked because the page may have succeeded while this thread waited
                        // for the bitmap.
                        if (!currentEntry.isSuccess()) {
                            if (entryBitmap == null || entryBitmap.isRecycled()) {
                                captureAndAnalyzeDrawableCallback.onResult(null, false);
                                return;
                            }
                            if (!Watch.getInstance().isNativePixelReCheck()) {
                                captureAndAnalyzeDrawableCallback.onResult(null, false);
                                return;
                            }

                            // Works on an RGB_565 copy and frees the entry's bitmap at once; the
                            // finally block frees both again whatever happens.
                            bitmap = entryBitmap.copy(Bitmap.Config.RGB_565, false);
                            if (bitmap != null) {
                                currentEntry.recycleScreenShotBitmap();
                                // The new plan samples at a 0.3 scale, and the integer factor
                                // (int)(1/0.3) is 3. For a 1080x2340 shot with top 0.1 and bottom
                                // 0.05: width 1080/3 = 360; height (2340 - 117 - 234)/3 = 663. A
                                // result of false from isWhiteScreen means the shot is not blank,
                                // so the run is reclassified as successful by the native check.
                                if (useNewPixelCheckPlan()) {
                                    final float pixScaleDown = 0.3F;
                                    float heightStart = currentEntry.getEdgeIgnoreTop();
                                    float heightSpan = currentEntry.getEdgeIgnoreBottom();
                                    //根据补偿系数来获取实际系数
                                    int realShotScale = (int) (1 / pixScaleDown);
                                    int reWidth = bitmap.getWidth();
                                    int reHeight = bitmap.getHeight();
                                    int[] rgbArr = CTUIWatchUtil.convertBitmapToIntArray(bitmap, heightStart, heightSpan, pixScaleDown);
                                    boolean checkResult = WhiteScreenUtil.isWhiteScreen(rgbArr, reWidth / realShotScale, (reHeight - (int) ((float) reHeight * heightSpan) - (int) (reHeight * heightStart)) / realShotScale, heightStart * pixScaleDown, heightSpan * pixScaleDown, pixScaleDown);
                                    if (!checkResult) {
                                        LogUtil.d(TAG, "New Pixel check result: true");
                                        currentEntry.setByNativeChange(true);
                                        currentEntry.setNewPixelCheckPlan(true);
                                        currentEntry.setSuccess(true);
                                    } else {
                                        currentEntry.setNewPixelCheckPlan(true);
                                        LogUtil.d(TAG, "New Pixel check result: false");
                                    }
                                } else {
                                    if (CTUIWatchUtil.pixelReCheck(bitmap, currentEntry.getEdgeIgnoreTop(), currentEntry.getEdgeIgnoreBottom(), currentEntry)) {
                                        currentEntry.setByNativeChange(true);
                                        currentEntry.setNewPixelCheckPlan(false);
                                        currentEntry.setSuccess(true);
                                    } else {
                                        currentEntry.setNewPixelCheckPlan(false);
                                    }
                                }
                                // true here means a pixel analysis ran, whatever its outcome; the
                                // caller reads the outcome from the entry's success flag.
                                captureAndAnalyzeDrawableCallback.onResult(null, true);
                                return;
                            } else {
                                captureAndAnalyzeDrawableCallback.onResult(null, false);
                                return;
                            }
                        } else {
                            captureAndAnalyzeDrawableCallback.onResult(null, false);
                        }
                    } catch (Throwable throwable) {
                        captureAndAnalyzeDrawableCallback.onResult(null, false);
                    } finally {
                        currentEntry.recycleScreenShotBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            });
        } else {
            captureAndAnalyzeDrawableCallback.onResult(null, false);
        }
    }

    /**
     * Only failed runs on activities implementing CTUIWatchScanContentConfig report a business
     * code; every other case gives 0.
     */
    synchronized int getBusinessErrorCode(WatchEntry currentEntry) {
        if (currentEntry == null || currentEntry.getCurrentActivityRef() == null) {
            return 0;
        }
        if (currentEntry.isSuccess()) {
            return 0;
        }
        Activity activity = currentEntry.getCurrentActivityRef().get();
        if (activity == null) {
            return 0;
        }
        if (activity instanceof CTUIWatchScanContentConfig) {
            return ((CTUIWatchScanContentConfig) activity).getBusinessErrorCode();
        } else {
            return 0;
        }
    }

    /**
     * Starts a window capture and upload and returns the generated file name right away, before
     * either finishes. The latch created here is counted down when the bitmap is stored, when the
     * upload reports a result, or at once if the run has already succeeded, so the analysis thread
     * is not left waiting.
     */
    synchronized String getActivityScreenCaptureDrawableNameInner(final WatchEntry currentEntry) {
        if (currentEntry == null || currentEntry.getCurrentActivityRef() == null) {
            return null;
        }
        if (!screenShotOpen) {
            return null;
        }
        final Activity activity = currentEntry.getCurrentActivityRef().get();
        if (activity == null) {
            return null;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return null;
        }
        if (currentEntry.getStartTime() > 0) {
            final CTUploadFileImageModel model = new CTUploadFileImageModel();
            model.filename = CTCurrentWindowImageManager.createFileNameWithTag("tti");
            model.channel = "bbz_baseframework";
            currentEntry.createLatch();
            CTCurrentWindowImageManager.uploadCurrentWindowImage(activity, model, new CTUploadFileImageCallback() {
                @Override
                public void onResult(CTUploadFileImageCallback.ResultStatus resultStatus, org.json.JSONObject jsonResult) {
                    currentEntry.getLatch().countDown();
                }

                @Override
                public void onCaptureResult(Bitmap bm) {
                    // The bitmap is kept only while the run is still failing and its analysis has
                    // not finished; otherwise it is dropped.
                    if (!currentEntry.isSuccess()) {
                        if (currentEntry.isScreenShotAnalysisFinish()) {
                            //不处理
                        } else {
                            currentEntry.setScreenShotBitmap(bm);
                            currentEntry.getLatch().countDown();
                        }
                    }
                }
            });
            if (currentEntry.isSuccess()) {
                currentEntry.getLatch().countDown();
            }
            return model.filename;
        } else {
            return null;
        }
    }

    /**
     * The retry overlay is wanted only for timed-out runs on activities implementing
     * CTUIWatchRefreshConfig, and only when a fresh walk of the current screen still finds no
     * valid view.
     */
    synchronized boolean ifNeedShowRefreshLayout(WatchEntry currentEntry) {
        if (currentEntry == null || !showRefreshWidget) {
            return false;
        }
        final Activity activity = currentEntry.getCurrentActivityRef().get();
        if (activity == null) {
            return false;
        }
        if (!(activity instanceof CTUIWatchRefreshConfig)) {
            return false;
        }
        if (!"check-time-out".equalsIgnoreCase(currentEntry.getErrorType())) {
            return false;
        }
        Rect mGodRegion = reCalcScanRect(currentEntry, getScanRect(currentEntry));
        View targetView = getScanRootView(activity);
        return !tryFindValidView(mGodRegion, targetView);
    }

    /**
     * Adds a centred retry view on top of the decor view, which the cast assumes is a FrameLayout.
     * Clicking it removes the view, asks the activity to refresh, and restarts watching only if
     * refreshPage returns true.
     */
    synchronized void showRefreshLayout(WatchEntry currentEntry, final boolean isContentV2, final boolean isH5ScanJS) {
        if (currentEntry == null) {
            return;
        }
        final Activity activity = currentEntry.getCurrentActivityRef().get();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof CTUIWatchRefreshConfig)) {
            return;
        }
        if (!"check-time-out".equalsIgnoreCase(currentEntry.getErrorType())) {
            return;
        }

        final FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        final CTUIWatchRetryView retryView = new CTUIWatchRetryView(activity);

        retryView.initView("加载未成功", "再试一次", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(retryView);
                if (((CTUIWatchRefreshConfig) activity).refreshPage()) {
                    refreshWatch(activity, isContentV2, isH5ScanJS);
                }

            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(retryView, layoutParams);
    }

    /**
     * Holds the activity weakly so a pending timeout does not keep it alive; if it has been
     * collected the timeout does nothing.
     */
    private static class TimeoutCheck implements Runnable {
        private final WeakReference<Activity> activityRef;
        private UIWatchExecutor uiWatchExecutor;

        public TimeoutCheck(Activity activity, UIWatchExecutor uiWatchExecutor) {
            this.activityRef = new WeakReference<>(activity);
            this.uiWatchExecutor = uiWatchExecutor;
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (activity != null) {
                Watch.getInstance().timeout(activity.hashCode(), UIWatchExecutor.getExceptionPageName(activity.getWindow().getDecorView()));
            }
        }
    }

    /**
     * Restarts a finished run on the same entry. It is skipped if a watch is still in progress,
     * because log has to clear the flag first. Timing fields are reset, with -1 meaning not yet
     * recorded, and startWatch is posted as a non-custom, non-draw-waiting run.
     */
    private void refreshWatch(final Activity activity, final boolean isContentV2, final boolean isH5ScanJS) {
        if (activity == null) {
            return;
        }
        if (isWatching(activity)) {
            return;
        }
        WatchEntry currentEntry = getInstance().getCurrentEntry(activity.hashCode());
        if (currentEntry == null) {
            return;
        }
        currentEntry.setActive(true);
        currentEntry.increaseUserReloadCount();
        currentEntry.setErrorType("");
        currentEntry.checkTimes = 0;
        currentEntry.setStartTime(System.currentTimeMillis());
        currentEntry.setDrawTime(-1L);
        currentEntry.setPostAndDrawTime(-1L);
        recordCurrentMemory(currentEntry);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                getInstance().startWatch(activity, null, false, isContentV2, false, isH5ScanJS, null);
            }
        });
    }

    /**
     * Same traversal order and occlusion skipping as findTextViewWithText, but it records nothing
     * and judges each non-container view with CTUIWatchUtil.validViewCheck.
     */
    private boolean tryFindValidView(Rect mGodRegion, View targetView) {
        if (!inRegion(mGodRegion, targetView)) {
            return false;
        }
        if (targetView instanceof ViewGroup) {

            List<Rect> bgTransViewRegions = new ArrayList<>();
            ViewGroup crtRoot = (ViewGroup) targetView;
            final List<OrderViewModel> orderViews = reOrderSubViews(crtRoot);

            for (OrderViewModel orderViewModel : orderViews) {
                if (orderViewModel == null) continue;
                View subView = orderViewModel.mTargetView;
                Rect subViewGlobalRRegion = new Rect();
                subView.getGlobalVisibleRect(subViewGlobalRRegion);

                if (!bgTransViewRegions.isEmpty()) {
                    boolean inRegion = false;
                    for (Rect bgTransViewRegion : bgTransViewRegions) {
                        if (bgTransViewRegion.contains(subViewGlobalRRegion)) {
                            inRegion = true;
                            break;
                        }
                    }
                    if (inRegion) continue;
                }

                if (tryFindValidView(mGodRegion, subView)) {
                    return true;
                }

                if (subView.getBackground() != null && subView.getBackground().getAlpha() == 255) {
                    if (subView.isShown()) {
                        bgTransViewRegions.add(subViewGlobalRRegion);
                    }
                }
            }
            return false;
        } else {
            return CTUIWatchUtil.validViewCheck(targetView);
        }
    }


    /**
     * Snapshots native and Java heap use; the render memory collector is replaced with a fresh one
     * only if the entry already had one.
     */
    public void recordCurrentMemory(WatchEntry currentEntry) {
        currentEntry.setCurrentUsedMemForNativeHeap(DeviceUtil.getUsedNativeHeapMem());
        currentEntry.setCurrentUsedMemForJavaHeap(DeviceUtil.getUsedJavaHeapMem());
        CTUIWatch.LogRenderMemCollector logRenderMemCollector = currentEntry.getLogRenderMemCollector();
        if (logRenderMemCollector != null) {
            currentEntry.setLogRenderMemCollector(new CTUIWatch.LogRenderMemCollector(currentEntry));
        }
    }

    /**
     * Encodes as JPEG at quality 100 and then as Base64 with the DEFAULT flag; a null bitmap or
     * any failure gives null.
     */
    private String bitmapToBase64(Bitmap bits) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bits != null) {
                baos = new ByteArrayOutputStream();
                bits.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Finishes a run and reports it. Inactive, unnamed, blacklisted or unstarted entries are
     * ignored, and since the entry is set inactive before the callback, each run reports at most
     * once.
     */
    synchronized void log(int mActivityCode) {
        final WatchEntry currentEntry = getCurrentEntry(mActivityCode);
        if (currentEntry == null || !currentEntry.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return;
        }

        if (currentEntry.getStartTime() <= 0) return;
        // The flag is cleared and the timeout cancelled before reporting, which stops both the 60
        // ms scan loop and TimeoutCheck.
        enableWatch(mActivityCode, false);
        currentEntry.setActive(false);
        currentEntry.clearTimeout();

        // A finish time already set after the start is kept; -1 or one at or before the start is
        // replaced with now, e.g. start 5000 and finish -1 becomes the current time.
        if (currentEntry.getFinishTime() == -1L || currentEntry.getFinishTime() <= currentEntry.getStartTime()) {
            currentEntry.setFinishTime(System.currentTimeMillis());
        }

        if (handle != null) {
            handle.callback(currentEntry);
        }
        LogUtil.i(TAG, currentEntry.toString());
    }

    /**
     * Same guards and teardown as log, but the caller's finish time is always used, even if it is
     * earlier than the start.
     */
    public synchronized void logH5New(int activityCode, long finishTime) {
        final WatchEntry currentEntry = getCurrentEntry(activityCode);
        if (currentEntry == null || !currentEntry.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return;
        }

        if (currentEntry.getStartTime() <= 0) return;
        enableWatch(activityCode, false);
        currentEntry.setActive(false);
        currentEntry.clearTimeout();

        currentEntry.setFinishTime(finishTime);

        if (handle != null) {
            handle.callback(currentEntry);
        }
        LogUtil.i(TAG, currentEntry.toString());
    }

    /**
     * The new plan is used only when its switch is on and, if a base provider is set, that
     * provider reports the white-screen SDK as ready.
     */
    private boolean useNewPixelCheckPlan() {
        if (watchBaseProvider != null) {
            return isNewPixelCheckPlan() && watchBaseProvider.whiteScreenSDKReady();
        } else {
            return isNewPixelCheckPlan();
        }
    }

    void recycleWatchEntry(int activity) {
        collector.remove(Integer.valueOf(activity));
    }

    /**
     * Uses the same guards as log, so draw times stop being recorded once the run has ended.
     */
    void recordDrawTime(int mActivityCode) {
        final WatchEntry currentEntry = getCurrentEntry(mActivityCode);
        if (currentEntry == null || !currentEntry.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return;
        }

        if (currentEntry.getStartTime() <= 0) return;
        currentEntry.setDrawTime(System.currentTimeMillis());
    }

    /**
     * Uses the same guards as log; it is stamped just before the post-draw content scan starts.
     */
    void recordPostDrawTime(int mActivityCode) {
        final WatchEntry currentEntry = getCurrentEntry(mActivityCode);
        if (currentEntry == null || !currentEntry.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return;
        }

        if (currentEntry.getStartTime() <= 0) return;
        currentEntry.setPostAndDrawTime(System.currentTimeMillis());

    }

    /**
     * Uses the same guards as log, so counts from a pass that runs after the run ended are
     * dropped.
     */
    void recordViewCount(int mActivityCode, int subViewCount, int ignoreViewCount) {
        final WatchEntry currentEntry = getCurrentEntry(mActivityCode);
        if (currentEntry == null || !currentEntry.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(currentEntry.getClassName()) || isBlackListUrl(currentEntry.getUrl())) {
            return;
        }

        if (currentEntry.getStartTime() <= 0) return;

        currentEntry.setViewsCount(subViewCount, ignoreViewCount);
    }

    /**
     * An explicit type from CTUIWatchConfigInterface wins only if it is exactly CRN, H5, Native or
     * Flutter. Otherwise the base-class sets are checked in H5, CRN, Flutter order, so a class
     * found in both the H5 and CRN sets becomes H5. Anything unmatched is Native.
     */
    String getPageType(Activity object, Class<?> clazz) {
        if (object instanceof CTUIWatchConfigInterface) {
            CTUIWatchConfigInterface configInterface = (CTUIWatchConfigInterface) object;
            if (!TextUtils.isEmpty(configInterface.uiWatchPageType())) {
                String pageType = configInterface.uiWatchPageType();
                if ("CRN".equals(pageType) || "H5".equals(pageType) || "Native".equals(pageType) || "Flutter".equals(pageType)) {
                    return pageType;
                }
            }
        }
        if (h5BaseClassSet != null) {
            for (Class<?> sClass : h5BaseClassSet) {
                if (sClass != null && sClass.isAssignableFrom(clazz)) return "H5";
            }
        }
        if (crnBaseClassSet != null) {
            for (Class<?> sClass : crnBaseClassSet) {
                if (sClass != null && sClass.isAssignableFrom(clazz)) return "CRN";
            }
        }
        if (flutterBaseClassSet != null) {
            for (Class<?> sClass : flutterBaseClassSet) {
                if (sClass != null && sClass.isAssignableFrom(clazz))
                    return "Flutter";
            }
        }
        return "Native";
    }

    /**
     * Keeps at most the first 10 characters; null passes through.
     */
    public String filter(String viewText) {
        if (viewText != null && viewText.length() > 10) {
            viewText = viewText.substring(0, 10);
        }
        return viewText;
    }

    /**
     * Every item is followed by "_,_", including the last, matching the separator used for plain
     * view text.
     */
    public String appendTextList(List<String> list) {
        if (list == null || list.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            builder.append(s).append("_,_");
        }
        return builder.toString();
    }

    /**
     * Plain substring match against each entry; a null URL is never blacklisted and null entries
     * are skipped.
     */
    public boolean isBlackListUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String address : watchBlackList) {
            if (address != null) {
                if (url.contains(address)) return true;
            }
        }
        return false;
    }

    private boolean isNewPixelCheckPlan() {
        return newPixelCheckPlan;
    }

    public UIWatchBaseProvider getWatchBaseProvider() {
        return watchBaseProvider;
    }

    public boolean isLeavePageReportImmediately() {
        return leavePageReportImmediately;
    }

    boolean isNativePixelReCheck() {
        return nativePixelReCheck;
    }

    public boolean isReportH5SuccessImmediately() {
        return reportH5SuccessImmediately;
    }

    public boolean isScreenshotH5Block() {
        return screenshotH5Block;
    }

    void setHigherSuccessShotPercent(int higherSuccessShotPercent) {
        this.higherSuccessShotPercent = higherSuccessShotPercent;
    }

    void setIgnoreOnlyPicInH5ShotPercent(int ignoreOnlyPicInH5ShotPercent) {
        this.ignoreOnlyPicInH5ShotPercent = ignoreOnlyPicInH5ShotPercent;
    }

    void setLeavePageReportImmediately(boolean leavePageReportImmediately) {
        this.leavePageReportImmediately = leavePageReportImmediately;
    }

    void setLowerSuccessShotPercent(int lowerSuccessShotPercent) {
        this.lowerSuccessShotPercent = lowerSuccessShotPercent;
    }

    void setMinValidTextLength(int minLength) {
        this.mMinValidTextLength = minLength;
    }

    void setNativePixelReCheck(boolean nativePixelReCheck) {
        this.nativePixelReCheck = nativePixelReCheck;
    }

    public void setNewPixelCheckPlan(boolean newPixelCheckPlan) {
        this.newPixelCheckPlan = newPixelCheckPlan;
    }

    public void setReportH5SuccessImmediately(boolean reportH5SuccessImmediately) {
        this.reportH5SuccessImmediately = reportH5SuccessImmediately;
    }

    void setScreenShotOpen(boolean isScreenShotOpen) {
        this.screenShotOpen = isScreenShotOpen;
    }

    public void setScreenshotH5Block(boolean screenshotH5Block) {
        this.screenshotH5Block = screenshotH5Block;
    }

    void setShowRefreshWidget(boolean showRefreshWidget) {
        this.showRefreshWidget = showRefreshWidget;
    }

    void setSuccessScreenShotThreshold(long successScreenShotThreshold) {
        this.successScreenShotThreshold = successScreenShotThreshold;
    }

    void setValidTextLength(int maxTextLength) {
        this.mValidTextLength = maxTextLength;
    }

    public void setWatchBaseProvider(UIWatchBaseProvider watchBaseProvider) {
        this.watchBaseProvider = watchBaseProvider;
    }

    void setWatchCallback(WatchCallback call) {
        this.handle = call;
    }

    /**
     * Receives a result string, which is null in every call shown, and whether a pixel analysis
     * ran.
     */
    interface CaptureAndAnalyzeDrawableCallback {
        void onResult(String result, boolean isInWhiteScreen);
    }

    /**
     * Returns the sort key for a child; null keeps its natural index.
     */
    public interface ReOrderProvider {
        Integer getReOrder(ViewGroup parent, int childIndex);
    }
}
