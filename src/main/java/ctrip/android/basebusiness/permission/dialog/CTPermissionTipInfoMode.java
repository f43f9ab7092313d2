package ctrip.android.basebusiness.permission.dialog;

/** Why the app needs one kind of permission; shown while the system asks for it. */
public class CTPermissionTipInfoMode {

    public enum PermissionTypeEnum {
        LOCATION("LOCATION"),
        CAMERA("CAMERA"),
        STORAGE("STORAGE"),
        CALENDAR("CALENDAR"),
        CONTACTS("CONTACTS"),
        MICROPHONE("RECORD_AUDIO"),
        PHONE("PHONE");

        /** Part of the permission names of this kind, e.g. ACCESS_FINE_LOCATION. */
        private final String keyword;

        PermissionTypeEnum(String keyword) {
            this.keyword = keyword;
        }
    }

    private final PermissionTypeEnum permissionType;
    private final String detailContent;

    public CTPermissionTipInfoMode(PermissionTypeEnum permissionType, String detailContent) {
        this.permissionType = permissionType;
        this.detailContent = detailContent;
    }

    public PermissionTypeEnum getPermissionType() {
        return permissionType;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public boolean matches(String permission) {
        return permission != null && permissionType != null && permission.contains(permissionType.keyword);
    }
}
