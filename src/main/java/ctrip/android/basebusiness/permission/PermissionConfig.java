package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * How the app asks the user to open the system settings for a permission they blocked; the
 * application supplies the dialog at start.
 */
public class PermissionConfig {

    public interface PermissionConfigInterface {
        /** onSureClick opens the settings, onCancelClick closes the dialog. */
        void showPermissionDialog(String message, Activity activity, DialogInterface.OnClickListener onSureClick, DialogInterface.OnClickListener onCancelClick);
    }

    private static PermissionConfig instance;
    private PermissionConfigInterface permissionConfigInterface;
    private boolean isNewSystem;

    public static synchronized PermissionConfig instance() {
        if (instance == null) {
            instance = new PermissionConfig();
        }
        return instance;
    }

    public void config(PermissionConfigInterface permissionConfigInterface, boolean isNewSystem) {
        this.permissionConfigInterface = permissionConfigInterface;
        this.isNewSystem = isNewSystem;
    }

    public PermissionConfigInterface getPermissionConfigInterface() {
        return permissionConfigInterface;
    }

    public boolean isNewSystem() {
        return isNewSystem;
    }
}
