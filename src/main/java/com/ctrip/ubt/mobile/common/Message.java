/*
 * Record of one queued event whose fields are fixed at construction, except the storage id, which
 * stays -1 until setId is called. The constructor stamps offerTime with the current time and uses
 * that time for ts when none is given; getPriorityType maps the short priority to an upload queue.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Payload;

/** One queued UBT event: its type, priority, time and protobuf payload. */
public class Message {
    private long id = -1;
    private final String type;
    private final long typeId;
    private final String version;
    private final short priority;
    private final long ts;
    private final Payload payload;
    private final String routingKey;
    private final long offerTime;

    public Message(String type, long typeId, String version, short priority, Long ts, Payload payload, String routingKey) {
        this.type = type;
        this.typeId = typeId;
        this.version = version;
        this.priority = priority;
        // A null ts falls back to the construction time, so ts and offerTime are then nearly
        // equal.
        this.ts = ts == null ? System.currentTimeMillis() : ts;
        this.payload = payload;
        this.routingKey = routingKey;
        this.offerTime = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getVersion() {
        return version;
    }

    public short getPriority() {
        return priority;
    }

    public long getTs() {
        return ts;
    }

    public Payload getPayload() {
        return payload;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    /** when the event was queued */
    public long getOfferTime() {
        return offerTime;
    }

    /** REALTIME for priority 0 and 1, NORMAL otherwise */
    public UBTPriorityType getPriorityType() {
        // Example: priority 4, the fallback UBTMobileAgent uses when it has no context, gives
        // NORMAL.
        return priority <= 1 ? UBTPriorityType.REALTIME : UBTPriorityType.NORMAL;
    }

    @Override
    public String toString() {
        return "Message{" + type + ", ts=" + ts + ", " + payload + "}";
    }
}
