package com.ctrip.ubt.mobile;

/** Collector environment the UBT SDK reports to. */
public enum Environment {
    DEV, FAT, UAT, PRD
}
