package ctrip.android.basebusiness.pagedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Hands a page's view data (a CacheBean) to the next page or to its own restored instance. The
 * bean stays in memory under a key of the form "id#beanClassName"; only the key is parcelled, so
 * a page rebuilt in a new process gets a fresh bean of that class.
 */
public class CtripPageExchangeModel implements Parcelable {

    private static final Map<String, CacheBean> pageCache = new HashMap<>();

    public String key = "";
    private CacheBean viewData;

    public CtripPageExchangeModel() {
    }

    protected CtripPageExchangeModel(Parcel in) {
        key = in.readString();
        synchronized (pageCache) {
            viewData = pageCache.get(key);
            if (viewData == null && key != null && key.indexOf('#') >= 0) {
                try {
                    viewData = Class.forName(key.substring(key.indexOf('#') + 1))
                            .asSubclass(CacheBean.class).newInstance();
                    pageCache.put(key, viewData);
                } catch (Exception e) {
                    viewData = null;
                }
            }
        }
    }

    public CacheBean getViewData() {
        return viewData;
    }

    public void setViewData(CacheBean viewData) {
        this.viewData = viewData;
        if (viewData == null) {
            key = "";
            return;
        }
        key = UUID.randomUUID().toString() + "#" + viewData.getClass().getName();
        synchronized (pageCache) {
            pageCache.put(key, viewData);
        }
    }

    /** Forgets the bean once its pages are closed. */
    public static void removePageCacheBean(CacheBean cacheBean) {
        synchronized (pageCache) {
            Iterator<Map.Entry<String, CacheBean>> it = pageCache.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue() == cacheBean) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CtripPageExchangeModel> CREATOR = new Creator<CtripPageExchangeModel>() {
        @Override
        public CtripPageExchangeModel createFromParcel(Parcel in) {
            return new CtripPageExchangeModel(in);
        }

        @Override
        public CtripPageExchangeModel[] newArray(int size) {
            return new CtripPageExchangeModel[size];
        }
    };
}
