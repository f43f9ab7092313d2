package ctrip.android.service.staticres;

/** Outcome of looking up a recovery host, as logged. */
public enum AppStaticResRecoveryStatus {
    Success(0), HostNotExistInList(1), StaticResRespIsNull(2), ConfigDisable(3);

    private final int statusCode;

    AppStaticResRecoveryStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
