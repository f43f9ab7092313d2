package com.ctrip.ubt.mobile.common;

/** Upload queue of a message: sent at once (REALTIME) or in batches (NORMAL). */
public enum UBTPriorityType {
    REALTIME, NORMAL
}
