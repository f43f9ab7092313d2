package ctrip.android.basebusiness.activity;

import android.app.Activity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The CtripBaseActivity pages that are open, oldest first. A page may register a name
 * (setActivityID); pages are found, listed and popped back to by that name.
 */
public class ActivityStack {

    /** A page that can receive the data of a page closed back to it. */
    public interface ActivityProxy {
        void onPopBack(String key, JSONObject params);
    }

    private static class Entry {
        final WeakReference<Activity> activity;
        String id;

        Entry(Activity activity) {
            this.activity = new WeakReference<>(activity);
            this.id = activity.getClass().getSimpleName();
        }
    }

    private static final List<Entry> stack = new ArrayList<>();

    public static synchronized void push(Activity activity) {
        if (activity != null && indexOf(activity) < 0) {
            stack.add(new Entry(activity));
        }
    }

    public static synchronized void remove(Activity activity) {
        int index = indexOf(activity);
        if (index >= 0) {
            stack.remove(index);
        }
    }

    /** Names the page so that goBack can find it. */
    public static synchronized void setActivityID(Activity activity, String id) {
        if (activity == null) {
            return;
        }
        push(activity);
        stack.get(indexOf(activity)).id = id;
    }

    /** The names of the open pages, oldest first. */
    public static synchronized List<String> getActivityStackList() {
        List<String> list = new ArrayList<>();
        for (Entry entry : stack) {
            if (entry.activity.get() != null) {
                list.add(entry.id);
            }
        }
        return list;
    }

    /**
     * Closes every page above the newest one named key, starting at current's side, and hands that
     * page back when it can take the pop-back data; null when no open page has that name.
     */
    public static synchronized ActivityProxy goBack(Activity current, String key) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity target = stack.get(i).activity.get();
            if (target != null && target != current && key != null && key.equals(stack.get(i).id)) {
                for (int j = stack.size() - 1; j > i; j--) {
                    Activity above = stack.get(j).activity.get();
                    if (above != null && !above.isFinishing()) {
                        above.finish();
                    }
                }
                return target instanceof ActivityProxy ? (ActivityProxy) target : null;
            }
        }
        return null;
    }

    /** Closes the newest level pages. */
    public static synchronized void goBacckToAssignLevelActivity(int level, boolean animated) {
        for (int i = stack.size() - 1, closed = 0; i >= 0 && closed < level; i--) {
            Activity activity = stack.get(i).activity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                if (!animated) {
                    activity.overridePendingTransition(0, 0);
                }
                closed++;
            }
        }
    }

    private static int indexOf(Activity activity) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).activity.get() == activity) {
                return i;
            }
        }
        return -1;
    }
}
