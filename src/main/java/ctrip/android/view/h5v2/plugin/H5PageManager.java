/*
 * Keeps one process-wide, static list of web pages, in the order their fragments were first
 * pushed. pushH5PageToList renames the entry whose fragment is the same object, or appends a new
 * entry if there is none. popH5PageFromList scans from the end and removes only the last entry
 * whose fragment equals the given one.
 */
package ctrip.android.view.h5v2.plugin;

import ctrip.android.view.h5v2.view.H5Fragment;

import java.util.ArrayList;

/**
 * H5PageObject包含两个属性：
 * pageName为页面名称
 * h5Container表示的是H5Fragment
 *
 */
public class H5PageManager {
    private static ArrayList<H5PageObject> h5PageList = new ArrayList<H5PageObject>();

    public H5PageManager() {
    }

    public static void pushH5PageToList(String pageName, H5Fragment h5Fragment) {
        boolean callBackExist = false;
        for (int i = h5PageList.size() - 1; i >= 0; i--) {//逆序遍历
            H5PageObject temp = h5PageList.get(i);
            if (temp.h5Container == h5Fragment) {
                temp.pageName = pageName;
                h5PageList.set(i, temp);
                callBackExist = true;
            }
        }
        // Only a fragment not yet in the list gets a new entry at the end, so pushing an existing
        // fragment again keeps its place.
        if (!callBackExist) {
            H5PageObject pageObject = new H5PageObject(pageName, h5Fragment);
            h5PageList.add(pageObject);
        }

    }

    public static void popH5PageFromList(H5Fragment h5Fragment) {
        for (int i = h5PageList.size() - 1; i >= 0; i--) {//逆序遍历，只删除找到的第一个
            H5PageObject pageInfo = h5PageList.get(i);
            if (pageInfo.h5Container.equals(h5Fragment)) {
                h5PageList.remove(i);
                return;
            }
        }
    }

    public static int getPageListSize() {
        if (h5PageList != null) {
            return h5PageList.size();
        }
        return 0;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the shared state.
     */
    public static ArrayList<H5PageObject> getH5PageList() {
        return h5PageList;
    }

}
