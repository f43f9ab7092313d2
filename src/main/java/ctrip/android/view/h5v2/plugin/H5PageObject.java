/*
 * One entry of H5PageManager's list; pageName is mutable so that pushing the same fragment again
 * renames the entry in place.
 */
package ctrip.android.view.h5v2.plugin;

import ctrip.android.view.h5v2.view.H5Fragment;

/**
 * h5 页面信息
 */
public class H5PageObject {
    public String pageName;
    public H5Fragment h5Container;

    public H5PageObject(String pageName, H5Fragment h5Container) {
        this.pageName = pageName;
        this.h5Container = h5Container;
    }
}
