/*
 * Checks that CtripPageExchangeModel carries page data across a Parcel by key. The same bean
 * instance comes back while it is cached, and a fresh bean of the recorded class is made once it
 * has been removed.
 */
package ctrip.android.basebusiness.pagedata;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtripPageExchangeModelTest {

    private static CtripPageExchangeModel roundTrip(CtripPageExchangeModel model) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinding to the start is needed; otherwise createFromParcel would read from past the
        // written data.
        parcel.setDataPosition(0);
        CtripPageExchangeModel copy = CtripPageExchangeModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void viewDataReachesTheNextPageUntilItIsRemoved() {
        PageCacheBean bean = new PageCacheBean();
        CtripPageExchangeModel model = new CtripPageExchangeModel();
        model.setViewData(bean);

        CtripPageExchangeModel next = roundTrip(model);
        assertSame(bean, next.getViewData());
        // The key ends with '#' and the bean's class name, which is what lets a fresh bean of that
        // class be made later.
        assertTrue(next.key.endsWith("#" + PageCacheBean.class.getName()));

        // a page rebuilt after its bean is gone (as in a new process) gets a fresh bean of that class
        CtripPageExchangeModel.removePageCacheBean(bean);
        CacheBean fresh = roundTrip(model).getViewData();
        assertTrue(fresh instanceof PageCacheBean);
        assertNotSame(bean, fresh);
    }
}
