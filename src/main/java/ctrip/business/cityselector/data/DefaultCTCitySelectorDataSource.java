/*
 * Supplies data for a city selector: it loads the city model through a downloader, finds the
 * user's current city, and serves per-tab lists filtered from the loaded model. The current city
 * comes either from a configured location handler or from the permission module followed by
 * CTLocationManager. The tab getters read the model stored by startLoadCityListData, so they
 * return real content only after a successful load. getInitHorizontalIndex also sets the initial
 * vertical index, so ask for it before getInitVerticalIndex. Location progress is kept in
 * mLastLocationStatus, and each locating request carries a random tag so that late callbacks
 * cannot overwrite a newer request's status.
 */
package ctrip.business.cityselector.data;

import android.app.Activity;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.business.basecomponent.BaseComponent;
import ctrip.business.basecomponent.module.ILocationPermissionModule;
import ctrip.business.cityselector.CTCitySelectorUtils;
import ctrip.business.cityselector.custom.CTCitySelectorCityDataDownloader;
import ctrip.business.cityselector.custom.CTCitySelectorCityLocationHandler;
import ctrip.business.cityselector.custom.CTCtripCityTransformer;
import ctrip.business.cityselector.custom.CTCtripCityTransformers;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class DefaultCTCitySelectorDataSource implements CTCitySelectorDataSource {
    private static final String TAG = "DefaultCTCitySelectorDataSource";

    private final CTCitySelectorCityDataDownloader mDataLoader;

    private final CTCitySelectorCityLocationHandler mLocationHandler;

    private final CTCtripCityTransformer mCityTransformer;

    /**
     * Starts as LOCATING, so a status query made before any locate call reports locating.
     */
    private LocationStatus mLastLocationStatus = LocationStatus.LOCATING;

    /**
     * Tag of the most recent getLocationInfo request; setLastLocationStatus applies a status only
     * when the caller's tag matches this one.
     */
    private String mRequestTag;

    /**
     * Assigned only by a successful load, so it stays null until then.
     */
    private CTCitySelectorModel mCTCitySelectorModel;

    /**
     * -1 means not yet computed; once set it is cached, so later changes to selection flags in the
     * model are not picked up.
     */
    private int mInitHorizontalIndex = -1;

    private int mInitVerticalIndex = 0;

    /**
     * Locating timeout in milliseconds, i.e. 15 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Only the token of the latest locating request is kept, so cancelAllRequest can cancel just
     * that one.
     */
    private Object mLocationToken;

    /**
     * One shared instance, returned by getVerticalModelByTab on exceptions outside the test
     * environment.
     */
    private static final CTCitySelectorVerticalModel EMPTY_CITY_LIST = new CTCitySelectorVerticalModel();

    public DefaultCTCitySelectorDataSource(final CTCitySelectorConfig config) {
        CTCitySelectorCityDataDownloader dataDownloader = config.getDataDownloader();
        // The fallback downloader reports SUCCESS synchronously with the config's model, and its
        // stop does nothing; if that model is null, startLoadCityListData still reports FAIL.
        if (dataDownloader == null) {
            dataDownloader = new CTCitySelectorCityDataDownloader() {
                @Override
                public void start(Callback callback) {
                    callback.onResult(Status.SUCCESS, config.getCTCitySelectorModel());
                }

                @Override
                public void stop() {

                }
            };
        }
        mDataLoader = dataDownloader;
        mLocationHandler = config.getLocationHandler();
        mCityTransformer = config.getCTCityTransformer();
    }

    @Override
    public void getCityFromLocation(final Activity activity, final boolean needNearbyCities, final CTCitySelectorCityLocationHandler.Callback callback) {
        // Reset before either path, so the status reads LOCATING while the request runs.
        mLastLocationStatus = LocationStatus.LOCATING;
        // A configured handler takes over fully and its result goes straight to callback, so
        // mLastLocationStatus stays LOCATING on this path.
        if (mLocationHandler != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("AutoLocation", needNearbyCities);
            mLocationHandler.start(params, callback);
            return;
        }
        // The third argument is 1 when nearby cities are wanted and 0 otherwise; two of the four
        // outcomes report NO_PERMISSION, granting starts locating, and cancelling rechecks the
        // permission.
        BaseComponent.getConfig().getLocationPermissionModule().handleLocationPermissionWithTimeRestrict(activity, true, needNearbyCities ? 1 : 0, new ILocationPermissionModule.OnHandleLocationPermissionWithTimeRestrictListener() {
            @Override
            public void onWithinTimeRestrict() {
                mLastLocationStatus = LocationStatus.NO_PERMISSION;
                callback.onResult(LocationStatus.NO_PERMISSION, null);
            }

            @Override
            public void onPermissionGranted() {
                getLocationInfo(activity, needNearbyCities, callback);
            }

            @Override
            public void onHandled() {
                mLastLocationStatus = LocationStatus.NO_PERMISSION;
                callback.onResult(LocationStatus.NO_PERMISSION, null);
            }

            @Override
            public void onCanceled() {
                // Even after a dismissal, locating still goes ahead if coarse permission is
                // already granted and the location service is available.
                if (checkLocationPermission(activity)) {
                    getLocationInfo(activity, needNearbyCities, callback);
                } else {
                    mLastLocationStatus = LocationStatus.NO_PERMISSION;
                    callback.onResult(LocationStatus.NO_PERMISSION, null);
                }
            }
        });
    }

    private boolean checkLocationPermission(Activity activity) {
        return PermissionChecker.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")
                == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable();
    }

    private void getLocationInfo(Activity activity, boolean needNearbyCities, final CTCitySelectorCityLocationHandler.Callback callback) {
        // A fresh tag replaces the previous one, so status updates from earlier requests are
        // ignored, though their listeners still reach their callbacks.
        final String requestTag = mRequestTag = UUID.randomUUID().toString();
        // needNearbyCities chooses both the business key and the location type (Force versus
        // Manual).
        mLocationToken = CTLocationManager.getInstance(activity).startLocating(
                needNearbyCities ? "Base_Business_CITYCHOOSE-559e9554" : "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423"
                , DEFAULT_TIMEOUT, needNearbyCities, new CTLocationListener() {
                    @Override
                    public void onLocationGeoAddressAndCtripCity(CTGeoAddress ctGeoAddress, CTCtripCity ctCtripCity) {
                        if (ctCtripCity != null) {
                            LogUtil.d(TAG, "location city success: " + ctCtripCity.toString());
                        }
                        if (ctGeoAddress != null) {
                            LogUtil.d(TAG, "location geo address success: " + ctGeoAddress.toString());
                        }
                        // SUCCESS is recorded before the transformation and may be lowered to FAIL
                        // or UNKNOWN below.
                        setLastLocationStatus(LocationStatus.SUCCESS, requestTag);
                        // The transformation runs on a background thread, and callback.onResult is
                        // called from that thread, while the status changes are posted to the UI
                        // thread.
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                CTCitySelectorCityModel cityModel;
                                LocationStatus resultStatus = LocationStatus.SUCCESS;
                                // With no transformer configured, the htl transformer is used
                                // instead, and the test environment shows a toast.
                                if (mCityTransformer == null) {
                                    if (Env.isTestEnv()) {
                                        CommonUtil.showToast("城市选择定位状态异常");
                                    }
                                    cityModel = CTCtripCityTransformers.htl().accept(ctGeoAddress, ctCtripCity);
                                } else {
                                    cityModel = mCityTransformer.accept(ctGeoAddress, ctCtripCity);
                                }
                                // Example: the custom transformer returns null but htl maps the
                                // address, so the result is UNKNOWN; if htl also returns null, the
                                // result is FAIL. Either way the callback gets a null model.
                                if (cityModel == null) {
                                    if (CTCtripCityTransformers.htl().accept(ctGeoAddress, ctCtripCity) == null) {
                                        resultStatus = LocationStatus.FAIL;
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLastLocationStatus(LocationStatus.FAIL, requestTag);
                                            }
                                        });
                                    } else {
                                        resultStatus = LocationStatus.UNKNOWN;
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLastLocationStatus(LocationStatus.UNKNOWN, requestTag);
                                            }
                                        });
                                        if (Env.isTestEnv()) {
                                            CommonUtil.showToast("定位城市结果为空");
                                        }
                                    }
                                }
                                callback.onResult(resultStatus, cityModel);
                            }
                        });
                    }

                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType failType) {
                        if (failType != null) {
                            LogUtil.d(TAG, "location failed: " + failType.toString());
                        }
                        LocationStatus locationStatus;
                        // Only the NotEnabled fail type maps to NO_PERMISSION; every other type,
                        // including null, becomes FAIL.
                        if (failType == CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled) {
                            locationStatus = LocationStatus.NO_PERMISSION;
                        } else {
                            locationStatus = LocationStatus.FAIL;
                        }
                        // Written directly, without the request-tag check that the success path
                        // uses.
                        mLastLocationStatus = locationStatus;
                        callback.onResult(locationStatus, null);
                    }
                }, true, false, null, ""
                , needNearbyCities ? CTLocationType.Force : CTLocationType.Manual);
    }

    private void setLastLocationStatus(LocationStatus locationStatus, String requestTag) {
        // Objects.equals also matches when both tags are null; a tag from an older request leaves
        // the status unchanged.
        if (Objects.equals(requestTag, mRequestTag)) {
            mLastLocationStatus = locationStatus;
        }
    }

    @Override
    public void startLoadCityListData(final CTCitySelectorCityDataDownloader.Callback callback) {
        mDataLoader.start(new CTCitySelectorCityDataDownloader.Callback() {
            @Override
            public void onResult(CTCitySelectorCityDataDownloader.Status status, CTCitySelectorModel model) {
                // Any non-success status or null model is reported as FAIL with null, and the
                // stored model is replaced only on success, so a failed reload keeps the previous
                // model.
                if (status == CTCitySelectorCityDataDownloader.Status.SUCCESS && model != null) {
                    mCTCitySelectorModel = model;
                    callback.onResult(CTCitySelectorCityDataDownloader.Status.SUCCESS, model);
                } else {
                    callback.onResult(CTCitySelectorCityDataDownloader.Status.FAIL, null);
                }
            }
        });
    }

    @Override
    public void cancelAllRequest() {
        mDataLoader.stop();
        // Looked up without a context, so it can be null; hence the check before cancelling.
        CTLocationManager locationManager = CTLocationManager.getInstance();
        if (mLocationToken != null && locationManager != null) {
            locationManager.cancelLocating(mLocationToken);
        }
        if (mLocationHandler != null) {
            mLocationHandler.stop();
        }
    }

    @Override
    public CTCitySelectorVerticalModel getVerticalModelByTab(final int horizontalIndex, final int verticalIndex) {
        try {
            List<CTCitySelectorHorizontalModel> horizontalModels = mCTCitySelectorModel.getCTCitySelectorHorizontalModels();
            // A horizontal index past the end yields a fresh empty model, while a vertical index
            // past the end falls through to the final return; negative indexes throw from get and
            // are caught below.
            if (horizontalModels != null && horizontalModels.size() > horizontalIndex) {
                List<CTCitySelectorVerticalModel> verticalModels = horizontalModels.get(horizontalIndex).getCTCitySelectorVerticalModels();
                if (verticalModels.size() > verticalIndex) {
                    CTCitySelectorVerticalModel model = verticalModels.get(verticalIndex);
                    List<CTCitySelectorAnchorModel> filterAnchorModels = new ArrayList<>();
                    for (CTCitySelectorAnchorModel anchorModel : model.getCTCitySelectorAnchorModels()) {
                        if (anchorModel.isInnerDisable()) {
                            continue;
                        }
                        CTCitySelectorAnchorModel.Type type = anchorModel.getType();
                        boolean isAdd = true;
                        // A SectionCustomTwoText anchor is dropped whole if any of its cities
                        // lacks second-line text; the test environment throws instead, and the
                        // catch below rethrows it.
                        if (type == CTCitySelectorAnchorModel.Type.SectionCustomTwoText) {
                            for (CTCitySelectorCityModel cityModel : anchorModel.getCTCitySelectorCityModels()) {
                                if (StringUtil.isEmpty(cityModel.getSecondLineText())) {
                                    isAdd = false;
                                    if (Env.isTestEnv()) {
                                        throw new IllegalStateException("second line text is empty when type is 5");
                                    }
                                    break;
                                }
                            }
                        } else if (CTCitySelectorUtils.isLocationType(type) && mLastLocationStatus == LocationStatus.UNKNOWN
                                && anchorModel.getCTCitySelectorCityModels().isEmpty()) {
                            isAdd = false;
                        }
                        if (isAdd) {
                            filterAnchorModels.add(anchorModel);
                        }
                    }
                    model.setCTCitySelectorAnchorModels(filterAnchorModels);
                    return model;
                }
            } else {
                return new CTCitySelectorVerticalModel();
            }
        } catch (Exception e) {
            // Outside the test environment any exception, including a null model read before
            // loading, yields the shared empty model.
            if (Env.isTestEnv()) {
                throw e;
            } else {
                // 异常情况不显示任何内容，防止崩溃
                return EMPTY_CITY_LIST;
            }
        }
        return new CTCitySelectorVerticalModel();
    }

    /**
     * Returns true when the anchor has no tab section, or when that section has a null or empty
     * tab list.
     */
    private boolean filterCustomTab(CTCitySelectorAnchorModel model) {
        CTCitySelectorTabSectionModel tabSectionModel = model.getTabSectionModel();
        if (tabSectionModel == null) {
            return true;
        }
        List<CTCitySelectorTabSectionModel.CTCitySelectorTabModel> tabModelList = tabSectionModel.tabModelList;
        return tabModelList == null || tabModelList.isEmpty();
    }

    @Override
    public List<String> getHorizontalTabs() {
        return mCTCitySelectorModel.getHorizontalTabs();
    }

    @Override
    public int getInitHorizontalIndex() {
        // Returns the cached value after the first computation.
        if (mInitHorizontalIndex != -1) {
            return mInitHorizontalIndex;
        }
        try {
            List<CTCitySelectorHorizontalModel> models = mCTCitySelectorModel.getCTCitySelectorHorizontalModels();
            // The first selected horizontal model wins; if none is selected, the index falls back
            // to 0.
            for (int i = 0, size = models.size(); i < size; i++) {
                if (models.get(i).isSelected()) {
                    mInitHorizontalIndex = i;
                    break;
                }
            }
            if (mInitHorizontalIndex == -1) {
                mInitHorizontalIndex = 0;
            }
            // Also fixes the initial vertical index from the chosen horizontal model; with an
            // empty list get(0) throws, the index becomes 0, and the vertical index is left as it
            // was.
            initVerticalIndex(models.get(mInitHorizontalIndex));
        } catch (Exception e) {
            mInitHorizontalIndex = 0;
        }
        return mInitHorizontalIndex;
    }

    /**
     * Picks the first selected vertical model; a null list or no selection gives 0.
     */
    private void initVerticalIndex(CTCitySelectorHorizontalModel model) {
        List<CTCitySelectorVerticalModel> verticalModels = model.getCTCitySelectorVerticalModels();
        if (verticalModels != null) {
            for (int i = 0, size = verticalModels.size(); i < size; i++) {
                if (verticalModels.get(i).isSelected()) {
                    mInitVerticalIndex = i;
                    return;
                }
            }
        }
        mInitVerticalIndex = 0;
    }

    @Override
    public int getInitVerticalIndex() {
        // Before getInitHorizontalIndex has run, this reads the first horizontal model. Example:
        // if horizontal 2 is selected and vertical 1 is selected inside it, calling this first
        // returns model 0's choice, and after getInitHorizontalIndex it returns 1.
        if (mInitHorizontalIndex == -1) {
            List<CTCitySelectorHorizontalModel> models = mCTCitySelectorModel.getCTCitySelectorHorizontalModels();
            if (models != null && !models.isEmpty()) {
                initVerticalIndex(models.get(0));
            }
        }
        return mInitVerticalIndex;
    }

    @Override
    public List<String> getVerticalTabs(int index) {
        try {
            // A null model, a null list or a bad index all end in the catch and return an empty
            // list.
            CTCitySelectorHorizontalModel horizontalModel = mCTCitySelectorModel.getCTCitySelectorHorizontalModels().get(index);
            return horizontalModel.getVerticalTabs();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public CTCitySelectorModel getCTCitySelectorModel() {
        return mCTCitySelectorModel;
    }

    @Override
    public LocationStatus getCurrentLocationStatus() {
        // Status changes made from the background path are posted to the UI thread, so this value
        // can lag behind a callback that has already been delivered.
        return mLastLocationStatus;
    }
}
