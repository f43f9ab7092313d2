package ctrip.base.ui.mediatools.styleimpl.permission;

/**
 * context is typed as Object, so each implementation must handle both the Activity case and the
 * Fragment case.
 */
public interface IRequestPermission {

    //申请流程接口

    /**
     *
     * @param context Permissible Activity or Fragment
     * @param requestPermissionsParam 申请权限的别名
     * @param onRequestPermissionsCallback 申请权限结果回调
     */

    void doRequestPermissions(Object context, RequestPermissionsParam requestPermissionsParam, OnRequestPermissionsCallback onRequestPermissionsCallback);
}
