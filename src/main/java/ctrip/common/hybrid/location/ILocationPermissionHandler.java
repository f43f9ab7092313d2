/*
 * Contract for prompting the user about location access and Wi-Fi accuracy. Outcomes come back
 * only through listener callbacks, never as return values: granted, settings button pressed,
 * cancelled, or, for the time-restricted variant, suppressed within the two-day window. The
 * low-precision flow adds noNeedOpenWifi. LocationPermissionHandlerImpl is the implementation
 * shown.
 */
package ctrip.common.hybrid.location;

import android.app.Activity;

/**
 * Callers of handleLocationPermissionWithTimeRestrict pass one listener that also carries the base
 * callbacks, since OnHandleLocationPermissionWithTimeRestrictListener extends
 * OnHandleLocationPermissionListener.
 */
public interface ILocationPermissionHandler {

    /**
     * 公共定位授权处理
     *
     * @param activity
     * @param showCancelButton
     * @param onHandleLocationPermissionListener
     */
    void handleLocationPermission(Activity activity, boolean showCancelButton, OnHandleLocationPermissionListener onHandleLocationPermissionListener);

    /**
     * 公共定位授权处理
     *
     * @param activity
     * @param showCancelButton
     * @param type                               1：有两天的时间限制，两天内不重复弹出，其他：无时间限制
     * @param onHandleLocationPermissionListener
     */
    void handleLocationPermissionWithTimeRestrict(final Activity activity, boolean showCancelButton, final int type, OnHandleLocationPermissionWithTimeRestrictListener onHandleLocationPermissionListener);

    /**
     * 公共低精度定位Wifi处理
     *
     * @param activity
     * @param onHandleLowPrecisionListener
     */
    void handleLowPrecision(Activity activity, OnHandleLowPrecisionListener onHandleLowPrecisionListener);


    /**
     * 当使用handleLocationPermission方法弹出弹窗时，操作弹窗后相应操作的event
     */
    interface OnHandleLocationPermissionListener {
        /**
         * 当获取到系统定位授权后的操作
         **/
        void onPermissionGranted();

        /**
         * 弹窗中点击跳转系统设置按钮后的操作
         **/
        void onHandled();

        /**
         * 弹窗中点击取消按钮后的操作
         **/
        void onCanceled();
    }

    /**
     * 当使用handleLowPrecision方法弹出弹窗时，操作弹窗后相应操作的event
     */
    interface OnHandleLowPrecisionListener {
        /**
         * 弹窗中点击跳转设置按钮后的操作
         **/
        void onHandled();

        /**
         * 弹窗中点击取消按钮后的操作
         **/
        void onCanceled();

        /**
         * LocationPermissionHandlerImpl calls this, with no dialog shown, when the current network
         * type is already Wi-Fi.
         */
        void noNeedOpenWifi();
    }


    /**
     * 当使用handleLocationPermissionWithTimeRestrict方法并且不超出两天限定时间时的返回Event
     */
    interface OnHandleLocationPermissionWithTimeRestrictListener extends OnHandleLocationPermissionListener {
        /**
         * 不超出两天限制返回Event
         */
        void onWithinTimeRestrict();
    }

}
