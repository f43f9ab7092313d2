package ctrip.android.dynamic.bean;

import ctrip.foundation.ProguardKeep;

/** One native library of a dynamic SDK: its file name, load order (lower first) and MD5. */
@ProguardKeep
public class SoInfo {
    public String name;
    public int weight;
    public String md5;
}
