/*
 * Holds a replaceable static Config that hands out the modules for city mapping, routing and the
 * location permission flow; setConfig swaps it. The default location module first checks whether
 * either location permission is held. It can refuse to ask again within 48 hours of the last ask,
 * and it records each ask's time in shared preferences. It then passes the request to
 * CTPermissionHelper and maps the outcome onto the listener.
 */
package ctrip.business.basecomponent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.business.basecomponent.module.ILocationPermissionModule;
import ctrip.foundation.crouter.CTRouter;

/**
 * The modules the shared components (city selectors) reach the app through: city source types,
 * the location permission flow and the router. The app may set its own config; the default one
 * does the work with the app's own permission helper and router.
 */
public class BaseComponent {

    private static Config sConfig = new Config();

    public static Config getConfig() {
        return sConfig;
    }

    public static void setConfig(Config config) {
        // A null puts back a fresh default instead of storing null, so getConfig never returns
        // null.
        sConfig = config == null ? new Config() : config;
    }

    public interface ICityMappingModule {
        String getCityBaseType();

        String getCityGsType();
    }

    public interface IRouterModule {
        void openUrl(Context context, String url, String title);
    }

    public static class Config {
        /**
         * A new module object on each call, giving the fixed type strings below.
         */
        public ICityMappingModule getCityMappingModule() {
            return new ICityMappingModule() {
                @Override
                public String getCityBaseType() {
                    return "base";
                }

                @Override
                public String getCityGsType() {
                    return "gs_district";
                }
            };
        }

        public IRouterModule getRouterModule() {
            // Passes the context, url and title straight to CTRouter.openUri.
            return (context, url, title) -> CTRouter.openUri(context, url, title);
        }

        public ILocationPermissionModule getLocationPermissionModule() {
            // A new instance on each call; the last-ask time lives in shared preferences, so all
            // instances share it.
            return new DefaultLocationPermissionModule();
        }
    }

    /**
     * Asks for the location permission. With the time restriction on, a refused ask is not
     * repeated within {@link #RESTRICT_MILLIS}.
     */
    static class DefaultLocationPermissionModule implements ILocationPermissionModule {
        /**
         * 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172,800,000.
         */
        static final long RESTRICT_MILLIS = 48L * 60 * 60 * 1000;
        private static final String SP_NAME = "base_component_location_permission";
        private static final String KEY_LAST_ASK = "last_ask_time";
        private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        @Override
        public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showDialog, int timeRestrict, OnHandleLocationPermissionWithTimeRestrictListener listener) {
            // Any non-zero value turns the restriction on; 0 turns it off.
            handleLocationPermissionWithTimeRestrict(activity, showDialog, timeRestrict != 0, listener);
        }

        @Override
        public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showDialog, boolean timeRestrict, final OnHandleLocationPermissionWithTimeRestrictListener listener) {
            // Already granted: reports at once, asks nothing and leaves the stored time as it is.
            if (isGranted(activity)) {
                listener.onPermissionGranted();
                return;
            }
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // A missing stored time reads as 0, so the first ask goes through. Example: with the
            // restriction on, a last ask 10 hours ago blocks asking, while one 50 hours ago asks
            // again.
            if (timeRestrict && now - sp.getLong(KEY_LAST_ASK, 0) < RESTRICT_MILLIS) {
                listener.onWithinTimeRestrict();
                return;
            }
            // The time is stored before asking, so the restriction also starts when the ask is
            // refused or errors.
            sp.edit().putLong(KEY_LAST_ASK, now).apply();
            CTPermissionHelper.requestPermissions(activity, PERMISSIONS, showDialog, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                    listener.onCanceled();
                }

                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                    // Checks the real permission state rather than the results array, so the
                    // outcome follows isGranted.
                    if (isGranted(activity)) {
                        listener.onPermissionGranted();
                    } else {
                        listener.onHandled();
                    }
                }
            });
        }

        private static boolean isGranted(Activity activity) {
            for (String permission : PERMISSIONS) {
                // Returns true as soon as either coarse or fine location is granted, and false
                // only when neither is.
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }
    }
}
