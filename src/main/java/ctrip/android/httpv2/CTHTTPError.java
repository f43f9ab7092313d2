package ctrip.android.httpv2;

import ctrip.foundation.ProguardKeep;

/**
 * Failure of an HTTP (SOA) request: the HTTP status when one arrived (-1 otherwise) and the
 * exception whose errorCode tells the kind of failure.
 */
@ProguardKeep
public class CTHTTPError<M> {
    public int statusCode = -1;
    public CTHTTPException exception;
    public boolean fromOnRoad;
}
