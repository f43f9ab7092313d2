package com.ctrip.ubt.mobile.common;

/** Kind of a UBT message; the ordinal is the type id stored with it. */
public enum UBTDataType {
    m_pv, m_action, m_trace, m_metric, m_monitor, m_hybrid, m_malfunction, m_exposure, m_private, m_devtrace;

    /** the type of a stored type id, null when unknown */
    public static UBTDataType valueOf(int typeId) {
        UBTDataType[] all = values();
        return typeId >= 0 && typeId < all.length ? all[typeId] : null;
    }
}
