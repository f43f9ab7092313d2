package ctrip.android.reactnative;

/** Receives the permission results a CRN container activity gets. */
public interface IPermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
