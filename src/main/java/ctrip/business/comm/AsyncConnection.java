package ctrip.business.comm;

/** Kinds of SOTP connection: to the app's gateway, or through the CDN edge (Akamai). */
public class AsyncConnection {
    public enum ConnectionType {
        NORMAL, AKAMAIM
    }
}
