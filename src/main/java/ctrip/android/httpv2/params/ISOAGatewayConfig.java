package ctrip.android.httpv2.params;

/** Settings of the SOA gateway that URLs are built against. */
public interface ISOAGatewayConfig {

    /** FAT sub-environment appended to SOA URLs, "" for none */
    String getSubEnv();
}
