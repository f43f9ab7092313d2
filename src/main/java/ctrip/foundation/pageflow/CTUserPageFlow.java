/*
 * Keeps a bounded in-memory log of page lifecycle and foreground/background events, and remembers
 * the details of the last resumed page. Callers register info providers, then report each event.
 * Each event becomes a text entry by asking the providers in the order they were added; the first
 * non-null answer wins, and the activity class name is the fallback. Resume events also build the
 * current-page details the same way, falling back to a Native entry that holds the class name. The
 * log keeps the newest 100 entries and reads back as a JSON array, with all shared state guarded
 * by the instance lock.
 */
package ctrip.foundation.pageflow;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages the user went through since launch: one entry per page event, described by the
 * registered info providers (CRN, H5) or by the activity class.
 */
public class CTUserPageFlow {

    public enum PageFlowEvent {
        onCreated, onResumed, onPaused, onDestroyed, onBackground
    }

    public static class PageFlowExtInfo {
        public String url;
        public String productName;
        public String pageType;
        public String className;
        public String pageName;
        public String pageId;
        public String pkgId;
    }

    public interface PageFlowInfoProvider {
        String getPageInfo(Activity activity);

        PageFlowExtInfo getPageExtInfo(Activity activity);
    }

    /**
     * Cap on log entries; once it is reached, each new entry pushes out the oldest one.
     */
    private static final int MAX_ENTRIES = 100;
    private static final CTUserPageFlow INSTANCE = new CTUserPageFlow();
    private final List<PageFlowInfoProvider> providers = new ArrayList<>();
    private final List<String> launchFlow = new ArrayList<>();
    private PageFlowExtInfo currentExtInfo;

    public static CTUserPageFlow INSTANCE() {
        return INSTANCE;
    }

    public synchronized void addPageFlowInfoProvider(PageFlowInfoProvider provider) {
        if (provider != null) {
            providers.add(provider);
        }
    }

    public void pageFlowEvent(Activity activity, PageFlowEvent event) {
        if (activity != null) {
            // The entry is the event name, a space, then the page info, e.g. "onResumed " followed
            // by a provider's answer or the activity class name.
            record(event.name() + " " + pageInfo(activity));
            // Only resume events change the current page, so a paused or destroyed page stays
            // current until another page resumes.
            if (event == PageFlowEvent.onResumed) {
                setCurrent(extInfo(activity));
            }
        }
    }

    /** What the providers tell of the page last resumed; null before any page resumed. */
    public synchronized PageFlowExtInfo getCurrentPageFlowExtInfo() {
        return currentExtInfo;
    }

    private synchronized void setCurrent(PageFlowExtInfo info) {
        currentExtInfo = info;
    }

    /**
     * Uses the same provider order and first-non-null rule as pageInfo, but calls a separate
     * provider method, so the text entry and the details can come from different providers.
     */
    private synchronized PageFlowExtInfo extInfo(Activity activity) {
        for (PageFlowInfoProvider provider : providers) {
            PageFlowExtInfo info = provider.getPageExtInfo(activity);
            if (info != null) {
                return info;
            }
        }
        PageFlowExtInfo info = new PageFlowExtInfo();
        info.className = activity.getClass().getName();
        info.pageType = "Native";
        return info;
    }

    public void pageFlowGotoBackground(Activity activity, boolean background) {
        // A null activity still records the event, with an empty page part, e.g. "enterBackground
        // ".
        record((background ? "enterBackground " : "enterForeground ") + (activity == null ? "" : pageInfo(activity)));
    }

    /** The flow since launch, oldest first, as JSON text. */
    public synchronized String getCurrentLaunchPageFlow() {
        return JSON.toJSONString(launchFlow);
    }

    private synchronized String pageInfo(Activity activity) {
        for (PageFlowInfoProvider provider : providers) {
            String info = provider.getPageInfo(activity);
            if (info != null) {
                return info;
            }
        }
        return activity.getClass().getName();
    }

    private synchronized void record(String entry) {
        // Removing from the front keeps the size at 100: with 100 entries stored, the 101st event
        // pushes out the oldest.
        if (launchFlow.size() >= MAX_ENTRIES) {
            launchFlow.remove(0);
        }
        launchFlow.add(entry);
    }
}
