package ctrip.android.basebusiness.permission;

/** Result of a PermissionsDispatcher request, told with the caller's request code. */
public interface PermissionListener {
    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    /** Some permissions were denied before; isForceDeniedAndDoNotAskAgain when the system no longer asks. */
    void onShowRequestPermissionRationale(int requestCode, boolean isForceDeniedAndDoNotAskAgain, String... permissions);

    void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions);
}
