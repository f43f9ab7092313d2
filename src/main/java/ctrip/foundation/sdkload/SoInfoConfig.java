package ctrip.foundation.sdkload;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.ProguardKeep;

/**
 * One SDK of assets/dynamic_so_config.json: its name, how it is loaded, and its native libraries
 * by ABI (each an array of so entries).
 */
@ProguardKeep
public class SoInfoConfig {
    public String name;
    public Integer loadType;
    public JSONObject libs;
}
