/*
 * A process-wide helper that keeps a bounded LRU cache of H5Fragments keyed by an int. When the
 * cache goes over capacity, the evicted fragment's WebView is released. It also sets the status
 * bar of an activity from a statusbarstyle value found anywhere in its URL.
 */
package ctrip.android.view.h5;

import android.text.TextUtils;
import android.util.LruCache;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

public class CtripH5ContainerHelper {
    private static final String TAG = "CtripH5ContainerHelper";
    /**
     * Created lazily on first getInstance call, without synchronization.
     */
    private static CtripH5ContainerHelper instance;

    private CtripH5ContainerHelper() { }

    private LruCache<Integer,H5Fragment> mCache = null;
    /**
     * The capacity is read only when the cache is first created. Changing it later does not resize
     * an existing cache.
     */
    private int mCacheSize = 8;

    public static CtripH5ContainerHelper getInstance() {
        if ( instance == null ) {
            instance = new CtripH5ContainerHelper();
        }
        return instance;
    }

    public void addToCache( int key, H5Fragment fragment ) {
        // On that device model the capacity drops to 3, but only if this runs before the first put
        // creates the cache.
        if ( "R7Plusm".equalsIgnoreCase( DeviceUtil.getDeviceModel() ) ) {
            mCacheSize = 3;
        }
        if ( mCache == null ) {
            mCache = new LruCache<Integer,H5Fragment>( mCacheSize ) {
                @Override
                protected void entryRemoved( boolean evicted, Integer key, H5Fragment oldValue, H5Fragment newValue ) {
                    super.entryRemoved( evicted, key, oldValue, newValue );
                    // evicted is true only for capacity eviction. For example, with capacity 8 a
                    // ninth distinct key evicts the least recently used fragment and frees its
                    // WebView, while remove() or a put on an existing key does not call
                    // removeWebView.
                    if ( evicted && oldValue != null ) {
                        oldValue.removeWebView();
                        LogUtil.e( TAG, "entryRemoved------" );
                    }
                }
            };
        }
        mCache.put( key, fragment );
    }

    public void removeFromCache( int key ) {
        if ( mCache != null ) {
            // Drops the entry without calling removeWebView, because entryRemoved sees evicted as
            // false.
            mCache.remove( key );
        }
    }

    @ProguardKeep
    public void updateH5ContainerStatusBar( String url, CtripBaseActivity context ) {
        if ( TextUtils.isEmpty( url ) || context == null || context.isDestroyed() || context.isFinishing() ) {
            return;
        }
        // The style-2 check comes first, so a URL containing both statusbarstyle=2 and
        // statusbarstyle=1 gets dark text. A URL with neither leaves the status bar untouched.
        if ( isH5ContainerBlackStatusBarText( url ) ) {
            try {
                CtripStatusBarUtil.setStatusBarForWhiteTitleBar( context );
                CtripStatusBarUtil.setStatusBarLightMode( context, true );
            } catch ( Throwable ignored ) { }
        } else if ( isH5ContainerWhiteStatusBarText( url ) ) {
            try {
                CtripStatusBarUtil.setDefaultStatusBarColor( context );
                CtripStatusBarUtil.setStatusBarLightMode( context, false );
            } catch ( Throwable ignored ) { }
        }
    }

    @ProguardKeep
    public boolean isH5ContainerWhiteStatusBarText( String url ) {
        // Lowercasing makes the match case-insensitive. Because it is a plain substring test,
        // "statusBarStyle=1" also matches, and so does "statusbarstyle=12".
        return RNUtils.toLowerCase( url ).contains( "statusbarstyle=1" );
    }

    @ProguardKeep
    public boolean isH5ContainerBlackStatusBarText( String url ) {
        return RNUtils.toLowerCase( url ).contains( "statusbarstyle=2" );
    }

}
