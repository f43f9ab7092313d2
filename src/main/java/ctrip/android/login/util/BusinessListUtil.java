/*
 * Copies a list of beans into a new list sized to the input, calling clone on each element. A null
 * list yields an empty list.
 */
package ctrip.android.login.util;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;
import java.util.Iterator;

public class BusinessListUtil {
    @SuppressWarnings("unchecked")
    public static <T extends CtripBusinessBean> ArrayList<T> cloneList(ArrayList<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        ArrayList<T> cloneList = new ArrayList<>(list.size());
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T next = it.next();
            try {
                cloneList.add((T) next.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return cloneList;
    }
}
