package ctrip.android.basebusiness.pagedata;

import java.io.Serializable;

/** Base of the data a page keeps while it is open (its view data). */
public class CacheBean implements Serializable {

    /** Resets the bean; subclasses clear what they hold. */
    public void clean() {
    }
}
