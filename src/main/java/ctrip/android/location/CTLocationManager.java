/*
 * Single entry point for location requests: each startLocating overload ends in one method that
 * returns a tag at once and does the work later on the UI thread, after the PreLocationHandler
 * calls proceed(). A request takes the first matching route among system mock, in-app mock,
 * missing permission, disabled location service, or a real BD or GD client, with the config
 * provider choosing the first or the V2 route. The location type picks a cached answer, an
 * allow-listed fresh locate, or a rate-limited one where late callers join the running head of a
 * queue. locationClientList maps BD clients to tags for cancelling.
 */
package ctrip.android.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import ctrip.android.location.CTLocation.CTLocationFailType;
import ctrip.android.location.mock.CTMockLocationManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CTLocationManager;<br/>
 * usage;<br/>
 * get instance of this manager.<br/>
 * {@link #startLocating(String, CTLocationListener)}
 */
public class CTLocationManager {

    /**
     * Keys passed to the config provider's getBizTypeList in isAllowToLocate; one selects the
     * normal allow list, the other the enhance allow list.
     */
    private static final String bizTypeListConfigKey = "biztypeList";
    private static final String enhanceBizTypeListConfigKey = "enhanceBiztypeList";

    /**
     * Static switch shared by all callers and read through the package-private forceBDFail(); this
     * class only stores it.
     */
    private static boolean forceBDFail = false;

    /**
     * Static switch exposed through aidLocationEnable() and enableAidLocation(); it applies to
     * every caller, not to one request.
     */
    private static boolean enableAidLocation = false;

    private boolean mNeedSequenceLocating;
    /**
     * Sole instance, set once under a lock in getInstance; volatile so the unlocked first null
     * check sees a fully built object.
     */
    private static volatile CTLocationManager mLocationManager = null;
    /**
     * When true, both normal-locating methods fail the request at once with
     * CTLocationFailTypeAuthorizationNotStart; volatile so a setNeedBlock call from any thread is
     * seen by the UI-thread request code.
     */
    private static volatile boolean needBlock = false;
    /**
     * Gate run before every request; if it is null the posted runnable does nothing, so no client
     * starts and the listener is never called.
     */
    public PreLocationHandler preLocationHandler;


    /**
     * Wall-clock millis of the last fresh Manual or Force start, compared against the configured
     * rate by Force requests. It starts at zero, so the first Force request passes the limit for
     * any rate below the current epoch millis.
     */
    private long lastLocationTimeStamp = 0L;

    // 默认使用缓存
    public static final boolean DEFAULT_USING_CACHE = true;
    // 默认超时间隔
    public static final int DEFAULT_TIMEOUT = 15 * 1000;
    // 默认是否为城市级模式
    public static final boolean DEFAULT_NEED_CITY_MODEL = false;

    private Context mContext;
    /**
     * Maps each BD client to the tag returned to its caller, so cancelLocating(String) can find
     * it; an entry is removed when its client reports onLocationFinished.
     */
    private final Map<CTBaseLocationClient,String> locationClientList = new ConcurrentHashMap<CTBaseLocationClient,String>();
    /**
     * Iterated by stopAllLocating, which calls innerStopLocating on each GD client it holds.
     */
    private final Map<CTGDLocationClient,String> gdLocationClientList = new ConcurrentHashMap<CTGDLocationClient,String>();
    /**
     * When true, isAllowToLocate accepts every bizType, even a null or empty one.
     */
    private boolean disableLocateLimit = false;

    //排队定位中的客户端列表
    private final LinkedList<CTBDLocationClient> mLocatingClientList;
    //手动及强制定位中的客户端队列
    private final LinkedList<CTBDLocationClient> mLocatingClientQueue;
    /**
     * GD counterpart of the BD queue: GD clients running a fresh Manual or Force locate, whose
     * head a rate-limited GD Force request joins. Guarded by synchronizing on the list itself.
     */
    private final LinkedList<CTGDLocationClient> mGDLocatingClientQueue;

    private CTLocationManager(Context context) {
        // Keeps only an application-level context so the long-lived singleton holds no Activity;
        // an Application is stored as is, any other context is replaced by its
        // getApplicationContext().
        if (context instanceof Application) {
            this.mContext = context;
        } else {
            this.mContext = context.getApplicationContext();
        }
        // Sequential-locating chain: the head is the oldest sequential client still running, and a
        // new sequential request also listens to it. Guarded by synchronized on this list.
        mLocatingClientList = new LinkedList<CTBDLocationClient>();
        // BD clients running a fresh Manual or Force locate; a Force request stopped by the rate
        // limit hooks its listener onto the head instead of locating.
        mLocatingClientQueue = new LinkedList<CTBDLocationClient>();
        mGDLocatingClientQueue = new LinkedList<CTGDLocationClient>();
    }

    /**
     * get CTLocationManager instance;
     * 
     * @param context
     *            context
     * @return CTLocationManager instance
     */
    public static CTLocationManager getInstance(Context context) {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the inner check keeps two threads that both saw null from building two instances. A
        // context passed on later calls is ignored.
        if (null == mLocationManager) {
            synchronized (LocationManager.class) {
                if (null == mLocationManager) {
                    mLocationManager = new CTLocationManager(context);
                }
            }
        }
        return mLocationManager;
    }

    /**
     * get CTLocationManager instance;
     * 
     * @return CTLocationManager instance
     */
    public static CTLocationManager getInstance() {
        // Takes the context from FoundationContextHolder, so that holder must already have a
        // context if no instance exists yet; a null context would fail in the constructor.
        return getInstance(FoundationContextHolder.getContext());
    }

    /**
     * use default timeout {@value #DEFAULT_TIMEOUT}ms, without cache, need city level model
     * 
     * @deprecated use startLocating (String bizType, int timeout, boolean
     * canUseCache, CTLocationListener listener, boolean needCtripCity)
     * @return LocationClient instance
     */
    @Deprecated
    public Object startLocating() {
        // Positional arguments give a 15000 ms timeout, canUseCache false, no listener and
        // needCtripCity true, as the javadoc states; with no listener the caller only gets the tag
        // back.
        return startLocating(DEFAULT_TIMEOUT, DEFAULT_NEED_CITY_MODEL, null, DEFAULT_USING_CACHE);
    }

    /**
     * use default timeout {@value #DEFAULT_TIMEOUT}ms, without cache, need city level model
     *
     * @param bizType bizType
     * @return LocationClient instance
     */
    public Object startLocating(String bizType) {
        // Same resolution as the no-argument form but with a bizType: canUseCache false, listener
        // null, needCtripCity true.
        return startLocating(bizType, DEFAULT_TIMEOUT, DEFAULT_NEED_CITY_MODEL, null, DEFAULT_USING_CACHE);
    }

    /**
     * use default timeout {@value #DEFAULT_TIMEOUT}ms, default need cache
     * {@value #DEFAULT_USING_CACHE}, default need city level model
     * {@value #DEFAULT_NEED_CITY_MODEL}
     * 
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @deprecated use startLocating (String bizType, int timeout, boolean
     * canUseCache, CTLocationListener listener, boolean needCtripCity)
     * @return LocationClient instance
     */
    @Deprecated
    public Object startLocating(final CTLocationListener listener) {
        // Resolves through the deprecated int overload to canUseCache true, needCtripCity false
        // and a null bizType.
        return startLocating(DEFAULT_TIMEOUT, listener);
    }

    /**
     * use default timeout {@value #DEFAULT_TIMEOUT}ms, default need cache
     * {@value #DEFAULT_USING_CACHE}, default need city level model
     * {@value #DEFAULT_NEED_CITY_MODEL}
     * 
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @return LocationClient instance
     */
    public Object startLocating(String bizType, final CTLocationListener listener) {
        return startLocating(bizType, DEFAULT_TIMEOUT, listener);
    }

    /**
     * default need cache {@value #DEFAULT_USING_CACHE}, default need city level
     * model {@value #DEFAULT_NEED_CITY_MODEL}
     * 
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @param timeout
     *            timeout
     * @deprecated use startLocating (String bizType, int timeout, boolean
     * canUseCache, CTLocationListener listener, boolean needCtripCity)
     * @return LocationClient instance
     */
    @Deprecated
    public Object startLocating(final int timeout, final CTLocationListener listener) {
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * default need cache {@value #DEFAULT_USING_CACHE}, default need city level
     * model {@value #DEFAULT_NEED_CITY_MODEL}
     *
     * @param timeout timeout
     * @param listener     listener use CTLocationListener {@link CTLocationListener}
     * @return LocationClient instance
     */
    public Object startLocating(String bizType, final int timeout, final CTLocationListener listener) {
        return startLocating(bizType, timeout, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * default need cache {@value #DEFAULT_USING_CACHE}
     * 
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @param timeout
     *            timeout
     * @param needCtripCity
     *            needCtripCity
     * @deprecated use startLocating (String bizType, int timeout, boolean
     * canUseCache, CTLocationListener listener, boolean needCtripCity)
     * @return LocationClient instance
     */
    @Deprecated
    public Object startLocating(final int timeout, final CTLocationListener listener, final boolean needCtripCity) {
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, needCtripCity);
    }

    /**
     * default need cache {@value #DEFAULT_USING_CACHE}
     *
     * @param bizType       bizType
     * @param timeout       timeout
     * @param listener      listener
     * @param needCtripCity needCtripCity
     * @return LocationClient instance
     */
    public Object startLocating(String bizType, final int timeout, final CTLocationListener listener, final boolean needCtripCity) {
        return startLocating(bizType, timeout, DEFAULT_USING_CACHE, listener, needCtripCity);
    }

    /**
     * @param timeout
     *            timeout
     * @param canUseCache
     *            canUseCache
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @param needCtripCity
     *            needCtripCity
     * @deprecated use startLocating (String bizType, int timeout, boolean
     * canUseCache, CTLocationListener listener, boolean needCtripCity)
     */
    @Deprecated
    public Object startLocating(final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity) {
        // Adds needSequenceLocating false and no permission handler; the bizType is set to null
        // one step further down.
        return startLocating(timeout, canUseCache, listener, needCtripCity, false, null);
    }

    /**
     * @param bizType       bizType
     * @param timeout       timeout
     * @param canUseCache   canUseCache
     * @param listener      listener
     * @param needCtripCity needCtripCity
     */
    public Object startLocating(String bizType, final int timeout, final boolean canUseCache,
                                final CTLocationListener listener, final boolean needCtripCity) {
        return startLocating(bizType, timeout, canUseCache, listener, needCtripCity, false, null);
    }

    /**
     * @param timeout              timeout
     * @param canUseCache          canUseCache
     * @param listener             listener
     * @param needCtripCity        needCtripCity
     * @param needSequenceLocating if true sequence locating
     * @deprecated use startLocating (String bizType, int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity, boolean needSequenceLocating)
     */
    @Deprecated
    public Object startLocating(final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity, final boolean needSequenceLocating) {
        return startLocating(timeout, canUseCache, listener, needCtripCity, needSequenceLocating, null);
    }

    /**
     * @param timeout
     *            timeout
     * @param canUseCache
     *            canUseCache
     * @param listener
     *            listener
     *            use CTLocationListener {@link CTLocationListener}
     * @param needCtripCity
     *            needCtripCity
     * @param needSequenceLocating
     *            if true sequence locating,
     */
    public Object startLocating(String bizType, final int timeout, final boolean canUseCache,
                                final CTLocationListener listener, final boolean needCtripCity,
                                final boolean needSequenceLocating) {
        return startLocating(bizType, timeout, canUseCache, listener, needCtripCity, needSequenceLocating, null);
    }

    /**
     * @param timeout                 timeout
     * @param canUseCache             canUseCache
     * @param listener                listener
     *                                use CTLocationListener {@link CTLocationListener}
     * @param needCtripCity           needCtripCity
     * @param needSequenceLocating    if true sequence locating
     * @param mPermissionHandler      permissionHandler
     * @deprecated use startLocating (String bizType, int timeout , boolean canUseCache, CTLocationListener listener, boolean needCtripCity, boolean needSequenceLocating, ILocationPermissionHandler permissionHandler, String customerAlertMessage)
     */
    @Deprecated
    public Object startLocating(final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity, boolean needSequenceLocating, final ILocationPermissionHandler mPermissionHandler) {
        // Every deprecated form without bizType arrives here with null, which isAllowToLocate
        // rejects unless the limit is disabled: Manual requests are refused on both routes, and on
        // the V2 route Force requests fall back to the cache.
        return startLocating(null, timeout, canUseCache, listener, needCtripCity, needSequenceLocating, mPermissionHandler);
    }

    /**
     * @param bizType                 bizType
     * @param timeout                 timeout
     * @param canUseCache             canUseCache
     * @param listener                listener
     * @param needCtripCity           needCtripCity
     * @param needSequenceLocating    if true sequence locating,
     * @param mPermissionHandler      permissionHandler
     */
    public Object startLocating(String bizType, final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity, boolean needSequenceLocating, final ILocationPermissionHandler mPermissionHandler) {
        // An empty customerAlertMessage is what PreLocationHandler.beforeLocation receives from
        // the shorter overloads.
        return startLocating(bizType, timeout, canUseCache, listener, needCtripCity, needSequenceLocating, mPermissionHandler, "");
    }

    public Object startLocating(String bizType, CTLocationListener listener, CTLocationType locationType) {
        // Fixed 15000 ms timeout, cache allowed, no city model, no sequencing and no permission
        // handler; only bizType, listener and the explicit locationType vary.
        return startLocating(bizType, DEFAULT_TIMEOUT, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL, false, null, "", locationType);
    }

    public Object startLocating(String bizType, boolean canUseCache, CTLocationListener listener, boolean needCtripCity, CTLocationType locationType) {
        return startLocating(bizType, DEFAULT_TIMEOUT, canUseCache, listener, needCtripCity, false, null, "", locationType);
    }

    /**
     * @param bizType                 bizType
     * @param timeout                 timeout
     * @param canUseCache             canUseCache
     * @param listener                listener
     * @param needCtripCity           needCtripCity
     * @param needSequenceLocating    if true sequence locating,
     * @param mPermissionHandler      permissionHandler
     * @param customerAlertMessage    customerAlertMessage
     */
    public Object startLocating(String bizType, final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity, boolean needSequenceLocating, final ILocationPermissionHandler mPermissionHandler, final String customerAlertMessage) {
        // CTLocationType.Unsetted lets parseLocationType derive the type from canUseCache later
        // on.
        return startLocating(bizType, timeout, canUseCache, listener, needCtripCity, needSequenceLocating, mPermissionHandler, customerAlertMessage, CTLocationType.Unsetted);
    }

    /**
     * @param bizType                 bizType
     * @param timeout                 timeout
     * @param canUseCache             canUseCache
     * @param listener                listener
     * @param needCtripCity           needCtripCity
     * @param needSequenceLocating    if true sequence locating,
     * @param mPermissionHandler      permissionHandler
     * @param customerAlertMessage    customerAlertMessage
     */
    public Object startLocating(String bizType, final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                final boolean needCtripCity, boolean needSequenceLocating, final ILocationPermissionHandler mPermissionHandler, final String customerAlertMessage, CTLocationType locationType) {
        // Bundles the arguments so every public overload ends in startLocating(params, listener,
        // handler).
        CTLocationParams params = new CTLocationParams.Builder()
                .bizType(bizType)
                .timeout(timeout)
                .canUseCache(canUseCache)
                .needCtripCity(needCtripCity)
                .needSequenceLocating(needSequenceLocating)
                .customerAlertMessage(customerAlertMessage)
                .locationType(locationType)
                .build();
        return startLocating(params, listener, mPermissionHandler);
    }

    public Object startLocating(CTLocationParams params, CTLocationListener listener, ILocationPermissionHandler mPermissionHandler) {
        // Tag built from System.nanoTime(), returned at once and later registered in
        // locationClientList so cancelLocating(String) can target this request; a null params
        // returns a tag that matches no client.
        final String locateTag = "LT:" + System.nanoTime();
        if(params == null)  return locateTag;
        final String bizType = params.getBizType();
        final int timeout = params.getTimeout();
        final boolean canUseCache = params.getCanUseCache();
        final boolean needCtripCity = params.getNeedCtripCity();
        final boolean needSequenceLocating = params.getNeedSequenceLocating();
        final String customerAlertMessage = params.getCustomerAlertMessage();
        final CTLocationType locationType = params.getLocationType();

        // When the config provider reports disableForceDefaultLocation, the request goes to
        // startLocatingV2, which builds and returns its own tag.
        if (isUsingLocationV2()) {
            return startLocatingV2(bizType, timeout, canUseCache, listener, needCtripCity, needSequenceLocating, mPermissionHandler, customerAlertMessage, locationType);
        }

        // Everything inside runs later on the UI thread, so this method returns before any check
        // or callback happens.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler decides whether proceed() is ever called; on this route allowLocate
                // is passed as true.
                if (null != preLocationHandler) {
                    preLocationHandler.beforeLocation(new PreLocationHandlerChain() {
                        @Override
                        public void proceed() {
                            LocationLogUtil.d("CTLocationManager startLocating timeout");
                            LocationPermissionLog.logPermission();
                            // Checks run in priority order: system mock location, in-app mock
                            // coordinate, fine-location permission, location service state, and
                            // only then a real BD locate; the first match ends the chain.
                            if (isSysMockLocationUsable()) {
                                startSysMockLocating(timeout, canUseCache, needCtripCity, listener);
                            } else if (null != CTLocationUtil.getMockCoordinate()) {
                                startInternalMockLocating(timeout, canUseCache, needCtripCity, listener);
                            } else if (PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                                // A denied permission with no listener is neither reported nor
                                // logged, since the log call sits inside the listener check.
                                if (null != listener) {
                                    listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    // The fourth argument carries a client sequence id on other
                                    // calls; -1L fills it because no client exists yet.
                                    LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, -1L, "ACCESS_FINE_LOCATION denied", null, -1L);
                                }
                            } else if (!CTLocationUtil.isLocationServiceAvailable()) {
                                if (null != listener) {
                                    listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, -1L, "Location Service not Available", null, -1L);
                                }
                            } else {
                                // The returned client is not kept here; the caller holds the tag,
                                // which starNormalBDLocating registers in locationClientList.
                                starNormalBDLocating(bizType, timeout, locateTag, canUseCache, needCtripCity, needSequenceLocating, listener, mPermissionHandler, locationType);
                            }
                        }
                    }, customerAlertMessage, locationType, true);
                }
            }
        });
        return locateTag;
    }

    /**
     * Usable only when the system-mock switch is on and the GPS provider has a last-known
     * location; a privacy refusal yields null and so turns it off.
     */
    private boolean isSysMockLocationUsable() {
        if (!CTLocationUtil.getSysMockEnable()) {
            return false;
        }
        return null != getSysMockCoordinate();
    }

    /**
     * Reads the GPS provider's last-known location through the privacy-gated proxy and wraps it as
     * a WGS84 coordinate tagged sys_mock; the constructor takes longitude before latitude.
     */
    private CTCoordinate2D getSysMockCoordinate() {
        CTCoordinate2D cc = null;
        try {
            LocationManager loc = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = CTLocationManager$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getLastKnownLocation(loc, LocationManager.GPS_PROVIDER);
            if (null != location) {
                cc = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
                cc.provider = "sys_mock";
                cc.coordinateType = CTCoordinateType.WGS84;
            }
        } catch (Throwable t) {

        }
        // Any Throwable from the system service, such as a SecurityException without location
        // permission, is swallowed and yields null.
        return cc;
    }

    /**
     * Reads the system mock coordinate a second time, so a location that vanished since
     * isSysMockLocationUsable reaches the mock client as null.
     */
    private Object startSysMockLocating(final int timeout, final boolean canUseCache, final boolean needCtripCity, final CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startSysMockLocating timeout:" + timeout + " canUseCache:" + canUseCache);
        CTCoordinate2D ctCoordinate = getSysMockCoordinate();
        CTMockLocationClient sysMockLocationClient = new CTMockLocationClient(mContext, ctCoordinate);
        // A fixed label and Unsetted type replace the caller's bizType and locationType for mock
        // clients.
        sysMockLocationClient.startLocating("startSysMockLocating", timeout, canUseCache, needCtripCity, listener, CTLocationType.Unsetted);
        return sysMockLocationClient;
    }

    private Object startInternalMockLocating(final int timeout, final boolean canUseCache, final boolean needCtripCity, final CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startInternalMockLocating timeout:" + timeout);
        // Uses the in-app mock coordinate from CTLocationUtil instead of any device location; the
        // returned client is discarded by the caller.
        CTCoordinate2D ctCoordinate = CTLocationUtil.getMockCoordinate();
        CTMockLocationClient mockLocationClient = new CTMockLocationClient(mContext, ctCoordinate);
        mockLocationClient.startLocating("startInternalMockLocating", timeout, canUseCache, needCtripCity, listener, CTLocationType.Unsetted);
        return mockLocationClient;
    }

    /**
     * Builds one BD client for the first route: refuses it if needBlock is set, registers it under
     * the tag, optionally chains it to a running sequential client, then runs the permission
     * handler before limitStartLocating.
     */
    private Object starNormalBDLocating(String bizType, final int timeout, final String locateTag, final boolean canUseCache, final boolean needCtripCity, boolean mNeedSequenceLocating, final CTLocationListener listener, final ILocationPermissionHandler mPermissionHandler, final CTLocationType locationType) {
        if (needBlock) {
            if (null != listener) {
                listener.onLocationFail(CTLocationFailType.CTLocationFailTypeAuthorizationNotStart);
            }
            return null;
        }
        // Millisecond timestamp used as the sequence id in the request log and later fail logs;
        // two requests in the same millisecond share an id.
        final long sequenceId = System.currentTimeMillis();
        final CTBDLocationClient client = new CTBDLocationClient(mContext);
        client.setSequenceId(sequenceId);
        if (null != bizType) {
            client.setBizType(bizType);
        }
        // Logged before the permission handler runs, so on this route a denied request still shows
        // up as a request.
        logLocationRequest(sequenceId, bizType, timeout, canUseCache, locationType, false);
        locationClientList.put(client, locateTag);
        // Removing the entry on onLocationFinished keeps locationClientList from growing with
        // finished clients.
        client.setOnLocationStatusChangeListener(new CTBaseLocationClient.OnLocationStatusChangeListener() {
            @Override
            public void onLocationStarted(CTBaseLocationClient apiManager) {
            }

            @Override
            public void onLocationFinished(CTBaseLocationClient apiManager) {
                if (apiManager != null) {
                    locationClientList.remove(apiManager);
                }
            }
        });

        //排队定位，二级Client持有和上级Client一样的Listener
        this.mNeedSequenceLocating = mNeedSequenceLocating;
        // Sequential locating: if a sequential client is already running, this caller also listens
        // to that head, and whichever of the two answers first serves the caller.
        if (mNeedSequenceLocating) {
            if (mLocatingClientList.size() > 0) {
                CTBDLocationClient headClient = null;
                synchronized (mLocatingClientList) {
                    headClient = mLocatingClientList.get(0);
                }
                if (null != headClient) {
                    // The caller's listener becomes an extra listener on the head, so the head's
                    // result reaches this caller too.
                    attachExtraListenerToClient(headClient, listener);
                    final CTBDLocationClient finalHeadClient = headClient;
                    // Both flags start false; the first client to receive a result sets its own
                    // flag, and the other callback then sees it and leaves the listener wiring
                    // alone.
                    final Map<String, Object> handleResultMap = new ConcurrentHashMap<>();
                    handleResultMap.put("headClientHandleResult", false);
                    handleResultMap.put("nextClientHandleResult", false);
                    //如果headClient先定位成功,client停止定位
                    headClient.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                        @Override
                        public void onLocationReceived() {
                            LocationLogUtil.d("===headClient onLocationReceived===" + finalHeadClient.hashCode());
                            LocationLogUtil.d("===current client stopLocating===" + client.hashCode());
                            // Head answered first: stop the new client so the caller is not
                            // notified twice, and mark the head as handled. The head is stopped
                            // and dropped from the chain either way.
                            if (handleResultMap.get("nextClientHandleResult") != null && !(boolean) handleResultMap.get("nextClientHandleResult")) {
                                client.stopLocating();
                                handleResultMap.put("headClientHandleResult", true);
                            }
                            synchronized (mLocatingClientList) {
                                finalHeadClient.stopLocationManager();
                                mLocatingClientList.remove(finalHeadClient);
                            }
                        }

                        @Override
                        public void onLocationFailed() {
                            // On head failure only the head leaves the chain; the new client keeps
                            // locating and still serves the caller.
                            synchronized (mLocatingClientList) {
                                finalHeadClient.stopLocationManager();
                                mLocatingClientList.remove(finalHeadClient);
                            }

                        }
                    });
                    //client定位结束后,从headClient移除监听
                    client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                        @Override
                        public void onLocationReceived() {
                            // New client answered first: detach the caller's listener from the
                            // head so the head's later result does not reach the caller a second
                            // time.
                            if (handleResultMap.get("headClientHandleResult") != null && !(boolean) handleResultMap.get("headClientHandleResult")) {
                                detachExtraListenerFromClient(finalHeadClient, listener);
                                handleResultMap.put("nextClientHandleResult", true);
                            }
                            synchronized (mLocatingClientList) {
                                client.stopLocationManager();
                                mLocatingClientList.remove(client);
                            }
                        }

                        @Override
                        public void onLocationFailed() {
                            // A failure of the new client also detaches the caller from the head,
                            // so the caller sees this failure and not a later head result.
                            detachExtraListenerFromClient(finalHeadClient, listener);
                            synchronized (mLocatingClientList) {
                                client.stopLocationManager();
                                mLocatingClientList.remove(client);
                            }
                        }
                    });
                }
            }
            // Appended whether or not a head existed, so the first sequential request becomes the
            // head that later ones chain to.
            mLocatingClientList.add(client);
        }

        // With a permission handler the real start waits for its callback, and a denial reports
        // CTLocationFailTypeNotEnabled; without a handler the start happens at once.
        if (null != mPermissionHandler) {
            mPermissionHandler.handlePermission(mContext, new ILocationPermissionHandler.OnLocationPermissionHandleResultListener() {
                @Override
                public void onPermissionGranted() {
                    limitStartLocating(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
                }

                @Override
                public void onPermissionDenied() {
                    if (null != listener) {
                        listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                    }
                    LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, client.getSequenceId(), "customer location permission denied", null, -1L);
                }
            });
        } else {
            limitStartLocating(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
        }
        // startLocating discards this return value; null here means needBlock refused the request.
        return client;
    }

    /**
     * Only presence matters to the caller: null means no SDK cache, which turns a Default request
     * into a Force one.
     */
    private CTCoordinate2D checkCacheLocationData() {
        return CTLocationUtil.getSDKCachedCoordinate();
    }

    /**
     * Applies the location type on the first route: Default uses the cache or falls back to Force,
     * Manual needs an allow-listed bizType, and Force is rate-limited but not allow-listed.
     */
    private void limitStartLocating(final CTBDLocationClient client, String bizType, final int timeout, final boolean canUseCache,
                                    final boolean needCtripCity, final CTLocationListener listener, final CTLocationType locationType) {
        if (client == null) {
            return;
        }
        // Unsetted becomes Default when the cache may be used and Force otherwise; e.g.
        // canUseCache true with Unsetted goes to the cache branch.
        CTLocationType innerLocationType = parseLocationType(locationType, canUseCache);
        if (innerLocationType == CTLocationType.Default) {
            if (null == checkCacheLocationData()) {
                // No cached coordinate: re-enter as Force with the same arguments so the rate
                // limit decides; Force maps to itself, so this recurses only once.
                limitStartLocating(client, bizType, timeout, canUseCache, needCtripCity, listener, CTLocationType.Force);
            } else {
                client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, innerLocationType);
            }
        } else if (innerLocationType == CTLocationType.Manual) {
            // On this route Manual accepts a bizType from either allow list, the normal or the
            // enhance one.
            if (isAllowToLocate(bizType, false) || isAllowToLocate(bizType, true)) {
                synchronized (mLocatingClientQueue){
                    // Queued before starting so a rate-limited Force request arriving meanwhile
                    // finds it as the head.
                    mLocatingClientQueue.add(client);
                }
                // Dequeues the client once it answers or fails, so later rate-limited requests
                // stop attaching to it.
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue){
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue){
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
                // Manual starts also reset the rate-limit clock, so a Force request soon after a
                // Manual one is limited.
                setLastLocationTimeStamp(System.currentTimeMillis());
                // canUseCache is passed as false: Manual and Force starts ask for a fresh
                // location, and the cache choice belongs to Default.
                client.startLocating(bizType, timeout, false, needCtripCity, listener, innerLocationType);
            } else {
                client.fireLocationFailTypeManualTypeNotAllow();
            }
        } else if (innerLocationType == CTLocationType.Force) {
            // Compared as a millisecond difference: with a rate of 30000 and the last start 10000
            // ms ago, 10000 > 30000 is false and the limited branch runs. The timestamp is read
            // through the singleton, which is this instance.
            long rate = CTLocationUtil.getUseLocationRateDuration();
            if (System.currentTimeMillis() - getInstance().getLastLocationTimeStamp() > rate) {
                //满足定位频率限制，直接定位,并添加到定位队列里，
                synchronized (mLocatingClientQueue){
                    mLocatingClientQueue.add(client);
                }
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, listener, innerLocationType);
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue){
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue){
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
            } else {
                //不满足定位频率限制的话
                //找队列第一个client，然后添加相同的监听器，
                //队列为空则使用缓存初始化一个响应
                synchronized (mLocatingClientQueue){
                    // Rate-limited: if a fresh locate is running, the caller's listener joins the
                    // queue head and this client leaves locationClientList without starting, so
                    // cancelling by tag no longer reaches it; with an empty queue the cache
                    // answers.
                    if (mLocatingClientQueue.size() > 0){
                        handleLocatingClientQueue(listener, LocationPolicy.BD);
                        locationClientList.remove(client);
                    } else {
                        client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, innerLocationType);
                    }
                }
            }
        }
    }

    /**
     * Attaches the listener to the head of the BD or GD queue chosen by policy. Callers already
     * hold that queue's lock, and Java monitors are re-entrant, so the inner synchronized does not
     * block. An empty queue makes get(0) throw, which the catch turns into a printed stack trace
     * with no listener attached.
     */
    private void handleLocatingClientQueue(CTLocationListener listener, LocationPolicy policy) {
        try {
            if (policy == LocationPolicy.BD) {
                CTBDLocationClient headClient = null;
                synchronized (mLocatingClientQueue) {
                    headClient = mLocatingClientQueue.get(0);
                }
                if (null == headClient) {
                    return;
                }
                attachExtraListenerToClient(headClient, listener);
            } else if (policy == LocationPolicy.GD_BD) {
                CTGDLocationClient headClient = null;
                synchronized (mGDLocatingClientQueue) {
                    headClient = mGDLocatingClientQueue.get(0);
                }
                if (null == headClient) {
                    return;
                }
                if (null != headClient && listener != null) {
                    headClient.registerExtraLocationListener(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant wrapper so the sequential and queue code can pass a null listener or head
     * without checks.
     */
    private void attachExtraListenerToClient(CTBDLocationClient client, CTLocationListener listener) {
        if (null == client || listener == null) {
            return;
        }
        client.registerExtraLocationListener(listener);
    }

    /**
     * Counterpart of attachExtraListenerToClient; a null client or listener is ignored.
     */
    private void detachExtraListenerFromClient(CTBDLocationClient client, CTLocationListener listener) {
        if (null == client || listener == null) {
            return;
        }
        client.unRegisterExtraLocationListener(listener);
    }

    /**
     * 取消定位
     *
     * @param locationRequest 定位客户端或定位标识
     */
    public void cancelLocating(Object locationRequest) {
        LocationLogUtil.d("CTLocationManager cancelLocating locationRequest:" + locationRequest);
        if (null != locationRequest) {
            // A client object is stopped directly; a String is taken as a tag, and every client
            // registered under it, ignoring case, is stopped and unregistered. A null or any other
            // type does nothing.
            if (locationRequest instanceof CTBaseLocationClient) {
                ((CTBaseLocationClient) locationRequest).stopLocating();
            } else if (locationRequest instanceof String) {
                // Removing entries while iterating a ConcurrentHashMap's entry set is allowed and
                // throws no ConcurrentModificationException.
                for (Map.Entry<CTBaseLocationClient, String> entry : locationClientList.entrySet()) {
                    if (StringUtil.equalsIgnoreCase(entry.getValue(), (String) locationRequest)) {
                        entry.getKey().stopLocationManager();
                        locationClientList.remove(entry.getKey());
                        entry.getKey().stopLocating();
                    }
                }
            }
        }
    }

    /**
     * 取消所有定位
     */
    public void stopAllLocating() {
        // Each client map is handled in its own try block, so an error while stopping BD clients
        // does not keep the GD clients from being stopped.
        try {
            synchronized (locationClientList) {
                if (null != locationClientList && !locationClientList.isEmpty()) {
                    final Set<CTBaseLocationClient> set = locationClientList.keySet();
                    for (CTBaseLocationClient client : set) {
                        // stopLocating catches each client's exception so one failing client does
                        // not halt the loop; entries are not removed here.
                        stopLocating(client);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            synchronized (gdLocationClientList) {
                if (null != gdLocationClientList && !gdLocationClientList.isEmpty()) {
                    final Set<CTGDLocationClient> set = gdLocationClientList.keySet();
                    for (CTGDLocationClient client : set) {
                        if (null != client) {
                            client.innerStopLocating();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void stopLocating(CTBaseLocationClient client) {
        if(null != client) {
            try {
                client.stopLocating();
            }catch (Exception e) {
                LogUtil.d("CTLocationManager", "stopLocating", e);
            }
        }
    }

    /**
     * 读取缓存坐标，存在时通知结果监听
     * @param client
     */
    public void getCacheLocation(CTBaseLocationClient client, boolean needCtripCity){
        // Marks the cached coordinate fromCache and fires the client's result listener, which
        // receives no coordinate; with no cache nothing is fired, so the caller gets no callback
        // in that case.
        if (client == null) {
            return;
        }
        CTCoordinate2D coordinate2d = CTLocationUtil.getSDKCachedCoordinate();
        if (null != coordinate2d){
            coordinate2d.fromCache = true;
            if (client.mLocationResultListener != null) {
                client.mLocationResultListener.onLocationReceived();
            }
        }
    }

    /**
     * 1代表Default，2代表Force，3代表Manual
     * 如果没有指定类型或为0，则由canUseCache决定：canUseCache为true时为Force，为false时为Default
     *
     * @param locationType
     * @param canUseCache
     * @return
     */
    public CTLocationType parseLocationType(String locationType, boolean canUseCache) {
        // e.g. "2" gives Force; null, "" or "0" gives Force when canUseCache is true and Default
        // when false; any other text such as "5" stays Unsetted.
        CTLocationType type = CTLocationType.Unsetted;
        if (!TextUtils.isEmpty(locationType) && !"0".equals(locationType)) {
            if ("1".equals(locationType)) {
                type = CTLocationType.Default;
            } else if ("2".equals(locationType)) {
                type = CTLocationType.Force;
            } else if ("3".equals(locationType)) {
                type = CTLocationType.Manual;
            }
        } else {
            type = canUseCache ? CTLocationType.Force : CTLocationType.Default;
        }
        return type;
    }

    /**
     * Resolves only Unsetted, in the opposite direction to the String overload: canUseCache true
     * gives Default (the cache path) and false gives Force; explicit types pass through unchanged.
     */
    private CTLocationType parseLocationType(CTLocationType locationType, boolean canUseCache) {
        if (locationType == CTLocationType.Unsetted) {
            locationType = canUseCache ? CTLocationType.Default : CTLocationType.Force;
        }
        return locationType;
    }

    /**
     * Built-in normal allow list, used when no config provider is set or it returns null; a new
     * set is built on every call.
     */
    private HashSet<String> getDefaultTypeSet() {
        HashSet<String> set = new HashSet<>();
        set.add("FLT-CTYCHOOSE-0f87bb6f");
        set.add("im-SENDLOC-947c7d6d");
        set.add("zhuanche-DEPARTPLACE-ea5234ff");
        set.add("Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423");
        set.add("pointbus-DEPART-bdab6659");
        set.add("TOUR-CTYCHOOSE-e60903f7");
        set.add("TOUR-SHOPLIST-f0af02e2");
        //bus
        set.add("bus-DEPART-8350732d");
        set.add("bus-8350732d-a810-4dcc-8c3a-bd8177b251dd");
        set.add("NEFS-ce40e7ae-b7e0-4ae0-8d0b-ca336bf164da");
        set.add("FLT-City-915cc3c0");
        set.add("FLT-Airport-56329aa8");
        set.add("HOTEL-homepage-d95b5789");
        set.add("HOTEL-citychoose-d95b5789");
        set.add("zuche-MapShop-0aa0f057");
        set.add("baoche-PICKUPPLACE-7ce5a1ed");
        set.add("tour-MAILADDRESS-9692e549");
        set.add("baoche-Plathome-7d860d23");
        return set;
    }

    /**
     * Built-in enhance allow list with the same fallback rules; one entry also appears in the
     * normal list, so that bizType passes both checks.
     */
    private HashSet<String> getDefaultEnhanceTypeSet() {
        HashSet<String> set = new HashSet<>();
        set.add("FLT-enhance-0f87bb6f");
        set.add("TOUR-enhance-e60903f7");
        set.add("myctrip-enhance-d3aa97c8");
        set.add("ship-SEARCH-enhance-4371e3bf");
        set.add("pointbus-SEARCH-enhance-bdab6659");
        set.add("TOUR-SHOPLIST-enhance-0ccc8a89");
        set.add("Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423");
        set.add("HOTEL-enhance-myplace-fbebd020");
        set.add("HOTEL-enhance-tabswitch-30057035");
        set.add("homepage-enhance-a856b249");
        set.add("Base_Launch_enhance_8d3e5f8b");
        set.add("baoche-Plathome-ehance-7d860d23");
        set.add("Base_Business_CITYCHOOSE-559e9554");
        set.add("NEFS-enhance-ce40e7ae");
        return set;
    }

    /**
     * Read from the config provider on every request; with no provider the first route is used.
     */
    private boolean isUsingLocationV2() {
        return (CTLocationConfig.getLocationConfigProvider() != null) ? CTLocationConfig.getLocationConfigProvider().disableForceDefaultLocation() : false;
    }

    /**
     * @param bizType                 bizType
     * @param timeout                 timeout
     * @param canUseCache             canUseCache
     * @param listener                listener
     * @param needCtripCity           needCtripCity
     * @param needSequenceLocating    if true sequence locating,
     * @param mPermissionHandler      permissionHandler
     * @param customerAlertMessage    customerAlertMessage
     */
    private Object startLocatingV2(String bizType, final int timeout, final boolean canUseCache, final CTLocationListener listener,
                                   final boolean needCtripCity, boolean needSequenceLocating, final ILocationPermissionHandler mPermissionHandler, final String customerAlertMessage, final CTLocationType locationType) {
        // V2 route: same gate and checks as the first route plus a mock-manager check, returning
        // its own tag and ending in starNormalBDLocatingV2.
        final String locateTag = "LT:" + System.nanoTime();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != preLocationHandler) {
                    preLocationHandler.beforeLocation(new PreLocationHandlerChain() {
                        @Override
                        public void proceed() {
                            LocationPermissionLog.logPermission();
                            if (isSysMockLocationUsable()) {
                                startSysMockLocating(timeout, canUseCache, needCtripCity, listener);
                            } else if (null != CTLocationUtil.getMockCoordinate()) {
                                startInternalMockLocating(timeout, canUseCache, needCtripCity, listener);
                            } else if (CTMockLocationManager.getInstance().isEnableMock()) {
                                if (null != listener) {
                                    CTLocationFailType failType = CTMockLocationManager.getInstance().getCurrentLocationFailType();
                                    if (null != failType) {
                                        listener.onLocationFail(failType);
                                    } else {
                                        listener.onLocationFail(CTLocationFailType.CTLocationFailTypeCoordinate);
                                    }
                                }
                            } else if (PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                                if (null != listener) {
                                    listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, -1L, "ACCESS_FINE_LOCATION denied", null, -1L);
                                }
                            } else if (!CTLocationUtil.isLocationServiceAvailable()) {
                                if (null != listener) {
                                    listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, -1L, "Location Service not Available", null, -1L);
                                }
                            } else {
                                starNormalBDLocatingV2(bizType, timeout, locateTag, canUseCache, needCtripCity, needSequenceLocating, listener, mPermissionHandler, locationType);
                            }
                        }
                    }, customerAlertMessage, locationType, isAllowToLocate(bizType, false));
                }
            }
        });
        return locateTag;
    }

    /**
     * Dispatches by policy: GD_BD hands the request to startGaodeLocating; otherwise a BD client
     * is built as on the first route but with no sequential chaining and no request log until
     * limitStartLocatingV2.
     */
    private Object starNormalBDLocatingV2(String bizType, final int timeout, final String locateTag, final boolean canUseCache, final boolean needCtripCity, boolean needSequenceLocating, final CTLocationListener listener, final ILocationPermissionHandler mPermissionHandler, final CTLocationType locationType) {
        if (needBlock) {
            if (null != listener) {
                listener.onLocationFail(CTLocationFailType.CTLocationFailTypeAuthorizationNotStart);
            }
            return null;
        }

        if (CTLocationConfig.getLocationPolicy() == LocationPolicy.GD_BD) {
            return startGaodeLocating(bizType, timeout, locateTag, canUseCache, needCtripCity, needSequenceLocating, listener, mPermissionHandler, locationType);
        }

        final CTBDLocationClient client = new CTBDLocationClient(mContext);
        client.setSequenceId(System.currentTimeMillis());
        if (null != bizType) {
            client.setBizType(bizType);
        }
        locationClientList.put(client, locateTag);
        client.setOnLocationStatusChangeListener(new CTBaseLocationClient.OnLocationStatusChangeListener() {
            @Override
            public void onLocationStarted(CTBaseLocationClient apiManager) {
            }

            @Override
            public void onLocationFinished(CTBaseLocationClient apiManager) {
                if (apiManager != null) {
                    locationClientList.remove(apiManager);
                }
            }
        });

        // Unlike the first route, a denial is logged only when a listener exists.
        if (null != mPermissionHandler) {
            mPermissionHandler.handlePermission(mContext, new ILocationPermissionHandler.OnLocationPermissionHandleResultListener() {
                @Override
                public void onPermissionGranted() {
                    limitStartLocatingV2(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
                }

                @Override
                public void onPermissionDenied() {
                    if (null != listener) {
                        listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                        LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, client.getSequenceId(), "customer location permission denied", null, -1L);
                    }
                }
            });
        } else {
            limitStartLocatingV2(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
        }
        return client;
    }

    /**
     * V2 rules: Default goes straight to the cache with no Force fallback here, Manual needs the
     * normal allow list only, and Force needs the enhance list before the rate limit applies; a
     * disallowed Force request is served from the cache instead of refused.
     */
    private void limitStartLocatingV2(final CTBDLocationClient client, String bizType, final int timeout, final boolean canUseCache,
                                      final boolean needCtripCity, final CTLocationListener listener, final CTLocationType locationType) {
        if (client == null) {
            return;
        }
        // Logged only once permission is granted, so a denied V2 request leaves just the fail log.
        logLocationRequest((null != client ? client.getSequenceId() : 0L), bizType, timeout, canUseCache, locationType, true);
        CTLocationType parsedLocationType = parseLocationType(locationType, canUseCache);
        if (parsedLocationType == CTLocationType.Default) {
            //默认类型走缓存逻辑，不限频
            client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, parsedLocationType);
        } else if (parsedLocationType == CTLocationType.Manual) {
            //手动传递硬编码强制请求定位，不限频
            if (isAllowToLocate(bizType, false)) {
                synchronized (mLocatingClientQueue) {
                    mLocatingClientQueue.add(client);
                }
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, listener, parsedLocationType);
            } else {
                client.fireLocationFailTypeManualTypeNotAllow();
            }
        } else if (parsedLocationType == CTLocationType.Force) {
            if (isAllowToLocate(bizType, true)) {
                long rate = CTLocationUtil.getUseLocationRateDuration();
                // e.g. a rate of 60000 with the last fresh start 90000 ms ago: 90000 > 60000, so
                // this client queues and starts a fresh locate.
                if (System.currentTimeMillis() - getInstance().getLastLocationTimeStamp() > rate) {
                    synchronized (mLocatingClientQueue) {
                        mLocatingClientQueue.add(client);
                    }
                    setLastLocationTimeStamp(System.currentTimeMillis());
                    client.startLocating(bizType, timeout, false, needCtripCity, listener, parsedLocationType);
                    client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                        @Override
                        public void onLocationReceived() {
                            synchronized (mLocatingClientQueue) {
                                client.stopLocationManager();
                                mLocatingClientQueue.remove(client);
                            }
                        }

                        @Override
                        public void onLocationFailed() {
                            synchronized (mLocatingClientQueue) {
                                client.stopLocationManager();
                                mLocatingClientQueue.remove(client);
                            }
                        }
                    });
                } else {
                    // Same head-joining as the first route: the listener goes to the running head
                    // and this client leaves locationClientList unstarted.
                    synchronized (mLocatingClientQueue) {
                        if (mLocatingClientQueue.size() > 0) {
                            handleLocatingClientQueue(listener, LocationPolicy.BD);
                            locationClientList.remove(client);
                        } else {
                            client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, parsedLocationType);
                        }
                    }
                }
            } else {
                client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, parsedLocationType);
            }
        }
    }

    /**
     * Decides whether bizType may locate fresh: disableLocateLimit allows all, an empty bizType is
     * refused, otherwise bizType must be in the chosen list.
     */
    private boolean isAllowToLocate(String bizType, boolean isEnhanceBiz) {
        if (disableLocateLimit) {
            return true;
        }
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        HashSet<String> bizTypeList = isEnhanceBiz ? getDefaultEnhanceTypeSet() : getDefaultTypeSet();
        if (CTLocationConfig.getLocationConfigProvider() != null) {
            String listConfigKey = isEnhanceBiz ? enhanceBizTypeListConfigKey : bizTypeListConfigKey;
            // A non-null config set replaces the built-in list entirely, even when empty; e.g. an
            // empty config set refuses every bizType, while a null keeps the defaults.
            HashSet<String> config = CTLocationConfig.getLocationConfigProvider().getBizTypeList(listConfigKey);
            if (config != null) {
                bizTypeList = config;
            }
        }
        // True only when the list is non-empty and contains bizType exactly, as HashSet lookups
        // are case-sensitive.
        return !((bizTypeList == null || bizTypeList.isEmpty()) || !bizTypeList.contains(bizType));
    }

    private void logLocationRequest(long sequenceId, String bizType, int timeout, boolean canUseCache, CTLocationType locationType, boolean isLocatingV2) {
        // One o_location_request info log per request; disableCache is 1 when canUseCache is
        // false, and a null or empty bizType or a null type is logged as empty text.
        CTLogUtil.logInfo("o_location_request", "sequenceId:" + sequenceId
                + ";bizType:" + (TextUtils.isEmpty(bizType)?"":bizType)
                + ";locationPolicy:" + CTLocationConfig.getLocationPolicy().getDescription()
                + ";disableCache:" + (canUseCache?0:1)
                + ";locationType:" + (locationType!=null ? locationType.name():""));
    }

    private Object startGaodeLocating(String bizType, final int timeout, final String locateTag, final boolean canUseCache,
                                      final boolean needCtripCity, boolean needSequenceLocating, final CTLocationListener listener,
                                      final ILocationPermissionHandler mPermissionHandler, final CTLocationType locationType) {
        // GD clients get bizType only when it is non-empty and are not put in locationClientList,
        // so cancelLocating by tag does not find them.
        final CTGDLocationClient client = new CTGDLocationClient(mContext);
        if (!TextUtils.isEmpty(bizType)) {
            client.setBizType(bizType);
        }
        client.setSequenceId(System.currentTimeMillis());
        if (null != mPermissionHandler) {
            mPermissionHandler.handlePermission(mContext, new ILocationPermissionHandler.OnLocationPermissionHandleResultListener() {
                @Override
                public void onPermissionGranted() {
                    limitStartGDLocating(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
                }

                @Override
                public void onPermissionDenied() {
                    if (null != listener) {
                        listener.onLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled);
                        LocationLogUtil.logLocationFail(CTLocationFailType.CTLocationFailTypeNotEnabled, bizType, locationType, client.getSequenceId(), "customer location permission denied", null, -1L);
                    }
                }
            });
        } else {
            limitStartGDLocating(client, bizType, timeout, canUseCache, needCtripCity, listener, locationType);
        }
        return client;
    }

    /**
     * GD version of limitStartLocatingV2 using mGDLocatingClientQueue; the shared
     * lastLocationTimeStamp rate-limits BD and GD starts together.
     */
    private void limitStartGDLocating(final CTGDLocationClient client, String bizType, final int timeout, final boolean canUseCache,
                                      final boolean needCtripCity, final CTLocationListener listener, final CTLocationType locationType) {
        if (client == null) {
            return;
        }
        logLocationRequest(client.getSequenceId(), bizType, timeout, canUseCache, locationType, true);
        CTLocationType innerLocationType = parseLocationType(locationType, canUseCache);
        if (innerLocationType == CTLocationType.Default) {
            //默认类型走缓存逻辑，不限频
            client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, innerLocationType);
        } else if (innerLocationType == CTLocationType.Manual) {
            //手动传递硬编码强制请求定位，不限频
            if (isAllowToLocate(bizType, false)) {
                synchronized (mGDLocatingClientQueue) {
                    mGDLocatingClientQueue.add(client);
                }

                // Dequeues through removeGDLocatingClientQueue, which, unlike the BD queue
                // callbacks, does not call stopLocationManager.
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                    @Override
                    public void onLocationReceived() {
                        removeGDLocatingClientQueue(client);
                    }

                    @Override
                    public void onLocationFailed() {
                        removeGDLocatingClientQueue(client);
                    }
                });
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, listener, innerLocationType);
            } else {
                client.fireLocationFailTypeManualTypeNotAllow();
            }
        } else if (innerLocationType == CTLocationType.Force) {
            if (isAllowToLocate(bizType, true)) {
                long rate = CTLocationUtil.getUseLocationRateDuration();
                if (System.currentTimeMillis() - getInstance().getLastLocationTimeStamp() > rate) {
                    synchronized (mGDLocatingClientQueue) {
                        mGDLocatingClientQueue.add(client);
                    }
                    setLastLocationTimeStamp(System.currentTimeMillis());
                    client.startLocating(bizType, timeout, false, needCtripCity, listener, innerLocationType);
                    client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {
                        @Override
                        public void onLocationReceived() {
                            removeGDLocatingClientQueue(client);
                        }

                        @Override
                        public void onLocationFailed() {
                            removeGDLocatingClientQueue(client);
                        }
                    });
                } else {
                    synchronized (mGDLocatingClientQueue) {
                        if (mGDLocatingClientQueue.size() > 0) {
                            // Rate-limited with a GD locate running: the listener joins the GD
                            // queue head and this client is never started.
                            handleLocatingClientQueue(listener, LocationPolicy.GD_BD);
                        } else {
                            client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, innerLocationType);
                        }
                    }
                }
            } else {
                client.startLocatingUseCache(bizType, timeout, needCtripCity, listener, innerLocationType);
            }
        }
    }

    private void removeGDLocatingClientQueue(CTGDLocationClient client) {
        try {
            if (null != mGDLocatingClientQueue) {
                // Same lock as enqueueing and head lookup, so a removal cannot interleave with
                // those; any Throwable is only printed.
                synchronized (mGDLocatingClientQueue) {
                    mGDLocatingClientQueue.remove(client);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean aidLocationEnable() {
        return enableAidLocation;
    }

    public static void enableAidLocation(boolean enable) {
        enableAidLocation = enable;
    }

    /**
     * Package-private, so only classes in this package can read the switch.
     */
    static boolean forceBDFail() {
        return forceBDFail;
    }

    public static void setForceBDFail(boolean fail) {
        forceBDFail = fail;
    }

    /**
     * Affects requests whose normal-locating step runs after the call; mock routes and permission
     * or service failures are not blocked by it.
     */
    public static void setNeedBlock(boolean block) {
        needBlock = block;
    }

    //getters and setters

    public Context getContext() {
        return this.mContext;
    }

    public long getLastLocationTimeStamp() {
        return lastLocationTimeStamp;
    }

    public void setDisableLocateLimit(boolean disabled) {
        disableLocateLimit = disabled;
    }

    /**
     * Also written by each fresh Manual or Force start; setting it to 0 lets the next Force
     * request pass the rate limit.
     */
    public void setLastLocationTimeStamp(long lastLocationTimeStamp) {
        this.lastLocationTimeStamp = lastLocationTimeStamp;
    }

    /**
     * Must be set before requests are made; otherwise startLocating posts a runnable that does
     * nothing.
     */
    public void setPreLocationHandler(PreLocationHandler preLocationHandler) {
        this.preLocationHandler = preLocationHandler;
    }

    /**
     * Handed to PreLocationHandler; the request continues only if the handler calls proceed(),
     * which may happen later or not at all.
     */
    public interface PreLocationHandlerChain {
        void proceed();
    }

    public interface PreLocationHandler {
        /**
         * allowLocate is true on the first route and the normal allow-list result on the V2 route;
         * customerAlertMessage and locationType come straight from the request.
         */
        void beforeLocation(PreLocationHandlerChain chain, String customerAlertMessage, CTLocationType locationType, boolean allowLocate);
    }
}
