package ctrip.base.ui.mediatools.styleimpl.permission;

/**
 * What a permission request asks for: the permissions, an optional tip shown with the request,
 * whether the tip is shown, and whether no dialog follows once the user has refused.
 */
public class RequestPermissionsParam {

    private final String[] requestPermissions;
    private final String tipText;
    private final boolean showTip;
    private final boolean noDialogIfRefuse;

    public RequestPermissionsParam(String[] requestPermissions, String tipText, boolean showTip, boolean noDialogIfRefuse) {
        this.requestPermissions = requestPermissions;
        this.tipText = tipText;
        this.showTip = showTip;
        this.noDialogIfRefuse = noDialogIfRefuse;
    }

    public String[] getRequestPermissions() {
        return requestPermissions;
    }

    public String getTipText() {
        return tipText;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public boolean isNoDialogIfRefuse() {
        return noDialogIfRefuse;
    }
}
