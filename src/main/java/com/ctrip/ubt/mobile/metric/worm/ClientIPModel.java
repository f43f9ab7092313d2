package com.ctrip.ubt.mobile.metric.worm;

/** An IP address of the device, as seen by the collector, and its kind. */
public class ClientIPModel {
    public String ip;
    public String type;

    public ClientIPModel(String ip, String type) {
        this.ip = ip;
        this.type = type;
    }
}
