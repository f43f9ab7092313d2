/*
 * Wraps one event record as a Wire protobuf message with ten optional fields, each a nested
 * message, plus a PayloadMeta list of agent entries. Every path hands work down to the nested
 * types: encoding, size, decoding and redaction call each field's own ADAPTER, while equals,
 * hashCode and toString call the nested objects' methods. Builder collects the fields and build()
 * passes them to the constructor; newBuilder() copies the references back. The PayloadMeta nested
 * type follows the same builder and adapter pattern for its single repeated field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/** The body of one message: exactly one event, plus its metadata. */
public final class Payload extends Message<Payload, Payload.Builder> {
  /**
   * The adapter the Message superclass uses for this type; any message that nests a Payload would
   * reach it through this field.
   */
  public static final ProtoAdapter<Payload> ADAPTER = new ProtoAdapter_Payload();

  private static final long serialVersionUID = 0L;
  /**
   * Each field is optional and null when absent; encode writes every non-null one, so several may
   * be present at once.
   */
  @WireField(tag = 1, adapter = "com.ctrip.ubt.protobuf.PageView#ADAPTER")
  public final PageView pv;
  @WireField(tag = 2, adapter = "com.ctrip.ubt.protobuf.UserAction#ADAPTER")
  public final UserAction action;
  /**
   * trace and privateTrace share the UserTrace adapter and differ only by tag, 3 and 4; swapping
   * the tags would silently exchange the two on the wire.
   */
  @WireField(tag = 3, adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER")
  public final UserTrace trace;
  @WireField(tag = 4, adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER")
  public final UserTrace privateTrace;
  @WireField(tag = 5, adapter = "com.ctrip.ubt.protobuf.UserMetric#ADAPTER")
  public final UserMetric metric;
  @WireField(tag = 6, adapter = "com.ctrip.ubt.protobuf.Monitor#ADAPTER")
  public final Monitor monitor;
  @WireField(tag = 7, adapter = "com.ctrip.ubt.protobuf.Hybrid#ADAPTER")
  public final Hybrid hybrid;
  @WireField(tag = 8, adapter = "com.ctrip.ubt.protobuf.Malfunction#ADAPTER")
  public final Malfunction malfunction;
  @WireField(tag = 9, adapter = "com.ctrip.ubt.protobuf.Exposure#ADAPTER")
  public final Exposure exposure;
  /**
   * The '$' is the JVM binary name of the nested PayloadMeta class, the form in which the adapter
   * is named here.
   */
  @WireField(tag = 10, adapter = "com.ctrip.ubt.protobuf.Payload$PayloadMeta#ADAPTER")
  public final PayloadMeta payload_meta;
  /**
   * There are no list fields, so every value is stored as given, with no copying.
   */
  public Payload(PageView pv, UserAction action, UserTrace trace, UserTrace privateTrace, UserMetric metric, Monitor monitor, Hybrid hybrid, Malfunction malfunction, Exposure exposure, PayloadMeta payload_meta, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pv = pv;
    this.action = action;
    this.trace = trace;
    this.privateTrace = privateTrace;
    this.metric = metric;
    this.monitor = monitor;
    this.hybrid = hybrid;
    this.malfunction = malfunction;
    this.exposure = exposure;
    this.payload_meta = payload_meta;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // References to the nested messages are shared, not copied.
    builder.pv = pv;
    builder.action = action;
    builder.trace = trace;
    builder.privateTrace = privateTrace;
    builder.metric = metric;
    builder.monitor = monitor;
    builder.hybrid = hybrid;
    builder.malfunction = malfunction;
    builder.exposure = exposure;
    builder.payload_meta = payload_meta;
    // Unknown fields carry over so a copy built from this builder keeps them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Payload)) return false;
    Payload o = (Payload) other;
    // Nested fields are compared with their own equals, which for messages like PageView also
    // compares their unknown fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pv, o.pv)
        && Internal.equals(action, o.action)
        && Internal.equals(trace, o.trace)
        && Internal.equals(privateTrace, o.privateTrace)
        && Internal.equals(metric, o.metric)
        && Internal.equals(monitor, o.monitor)
        && Internal.equals(hybrid, o.hybrid)
        && Internal.equals(malfunction, o.malfunction)
        && Internal.equals(exposure, o.exposure)
        && Internal.equals(payload_meta, o.payload_meta);
  }

  @Override
  public int hashCode() {
    // Calls each nested message's hashCode, which for messages like PageView is cached inside that
    // message. Keep the field order the same as equals so equal payloads hash alike.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step is result * 37 plus the next field's hash, or 0 when it is null.
      result = result * 37 + (pv != null ? pv.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (trace != null ? trace.hashCode() : 0);
      result = result * 37 + (privateTrace != null ? privateTrace.hashCode() : 0);
      result = result * 37 + (metric != null ? metric.hashCode() : 0);
      result = result * 37 + (monitor != null ? monitor.hashCode() : 0);
      result = result * 37 + (hybrid != null ? hybrid.hashCode() : 0);
      result = result * 37 + (malfunction != null ? malfunction.hashCode() : 0);
      result = result * 37 + (exposure != null ? exposure.hashCode() : 0);
      result = result * 37 + (payload_meta != null ? payload_meta.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Nested messages print through their own toString; for example a payload holding only a page
    // view gives "Payload{pv=PageView{...}}", and an empty one gives "Payload{}".
    if (pv != null) builder.append(", pv=").append(pv);
    if (action != null) builder.append(", action=").append(action);
    if (trace != null) builder.append(", trace=").append(trace);
    if (privateTrace != null) builder.append(", privateTrace=").append(privateTrace);
    if (metric != null) builder.append(", metric=").append(metric);
    if (monitor != null) builder.append(", monitor=").append(monitor);
    if (hybrid != null) builder.append(", hybrid=").append(hybrid);
    if (malfunction != null) builder.append(", malfunction=").append(malfunction);
    if (exposure != null) builder.append(", exposure=").append(exposure);
    if (payload_meta != null) builder.append(", payload_meta=").append(payload_meta);
    return builder.replace(0, 2, "Payload{").append('}').toString();
  }

  /**
   * Holds plain mutable fields; each setter returns this so calls chain, and passing null clears a
   * field.
   */
  public static final class Builder extends Message.Builder<Payload, Builder> {
    public PageView pv;
    public UserAction action;
    public UserTrace trace;
    public UserTrace privateTrace;
    public UserMetric metric;
    public Monitor monitor;
    public Hybrid hybrid;
    public Malfunction malfunction;
    public Exposure exposure;
    public PayloadMeta payload_meta;

    /**
     * Nothing to set up, since no field is a list.
     */
    public Builder() {
    }

    public Builder pv(PageView pv) {
      this.pv = pv;
      return this;
    }

    public Builder action(UserAction action) {
      this.action = action;
      return this;
    }

    public Builder trace(UserTrace trace) {
      this.trace = trace;
      return this;
    }

    public Builder privateTrace(UserTrace privateTrace) {
      this.privateTrace = privateTrace;
      return this;
    }

    public Builder metric(UserMetric metric) {
      this.metric = metric;
      return this;
    }

    public Builder monitor(Monitor monitor) {
      this.monitor = monitor;
      return this;
    }

    public Builder hybrid(Hybrid hybrid) {
      this.hybrid = hybrid;
      return this;
    }

    public Builder malfunction(Malfunction malfunction) {
      this.malfunction = malfunction;
      return this;
    }

    public Builder exposure(Exposure exposure) {
      this.exposure = exposure;
      return this;
    }

    public Builder payload_meta(PayloadMeta payload_meta) {
      this.payload_meta = payload_meta;
      return this;
    }

    @Override
    public Payload build() {
      // Accepts any mix of null and non-null fields.
      return new Payload(pv, action, trace, privateTrace, metric, monitor, hybrid, malfunction, exposure, payload_meta, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Payload extends ProtoAdapter<Payload> {
    ProtoAdapter_Payload() {
      super(FieldEncoding.LENGTH_DELIMITED, Payload.class);
    }

    @Override
    public int encodedSize(Payload value) {
      // Each nested size includes its tag and length prefix on top of the nested message's own
      // encodedSize; the terms have to stay paired with the null checks in encode, or the length
      // written by an outer message would be wrong.
      return (value.pv != null ? PageView.ADAPTER.encodedSizeWithTag(1, value.pv) : 0)
          + (value.action != null ? UserAction.ADAPTER.encodedSizeWithTag(2, value.action) : 0)
          + (value.trace != null ? UserTrace.ADAPTER.encodedSizeWithTag(3, value.trace) : 0)
          + (value.privateTrace != null ? UserTrace.ADAPTER.encodedSizeWithTag(4, value.privateTrace) : 0)
          + (value.metric != null ? UserMetric.ADAPTER.encodedSizeWithTag(5, value.metric) : 0)
          + (value.monitor != null ? Monitor.ADAPTER.encodedSizeWithTag(6, value.monitor) : 0)
          + (value.hybrid != null ? Hybrid.ADAPTER.encodedSizeWithTag(7, value.hybrid) : 0)
          + (value.malfunction != null ? Malfunction.ADAPTER.encodedSizeWithTag(8, value.malfunction) : 0)
          + (value.exposure != null ? Exposure.ADAPTER.encodedSizeWithTag(9, value.exposure) : 0)
          + (value.payload_meta != null ? PayloadMeta.ADAPTER.encodedSizeWithTag(10, value.payload_meta) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Payload value) throws IOException {
      // Fields are written in ascending tag order 1 to 10.
      if (value.pv != null) PageView.ADAPTER.encodeWithTag(writer, 1, value.pv);
      if (value.action != null) UserAction.ADAPTER.encodeWithTag(writer, 2, value.action);
      if (value.trace != null) UserTrace.ADAPTER.encodeWithTag(writer, 3, value.trace);
      if (value.privateTrace != null) UserTrace.ADAPTER.encodeWithTag(writer, 4, value.privateTrace);
      if (value.metric != null) UserMetric.ADAPTER.encodeWithTag(writer, 5, value.metric);
      if (value.monitor != null) Monitor.ADAPTER.encodeWithTag(writer, 6, value.monitor);
      if (value.hybrid != null) Hybrid.ADAPTER.encodeWithTag(writer, 7, value.hybrid);
      if (value.malfunction != null) Malfunction.ADAPTER.encodeWithTag(writer, 8, value.malfunction);
      if (value.exposure != null) Exposure.ADAPTER.encodeWithTag(writer, 9, value.exposure);
      if (value.payload_meta != null) PayloadMeta.ADAPTER.encodeWithTag(writer, 10, value.payload_meta);
      // Raw unknown-field bytes are appended after all known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Payload decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // Each nested decode call below opens and closes its own message bounds inside this one, so
      // this token is closed only after the outer loop ends.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen twice replaces the earlier nested message rather than merging with it.
          case 1: builder.pv(PageView.ADAPTER.decode(reader)); break;
          case 2: builder.action(UserAction.ADAPTER.decode(reader)); break;
          case 3: builder.trace(UserTrace.ADAPTER.decode(reader)); break;
          case 4: builder.privateTrace(UserTrace.ADAPTER.decode(reader)); break;
          case 5: builder.metric(UserMetric.ADAPTER.decode(reader)); break;
          case 6: builder.monitor(Monitor.ADAPTER.decode(reader)); break;
          case 7: builder.hybrid(Hybrid.ADAPTER.decode(reader)); break;
          case 8: builder.malfunction(Malfunction.ADAPTER.decode(reader)); break;
          case 9: builder.exposure(Exposure.ADAPTER.decode(reader)); break;
          case 10: builder.payload_meta(PayloadMeta.ADAPTER.decode(reader)); break;
          default: {
            // Tags above 10, or any unlisted tag, are read by their wire encoding and kept as
            // unknown fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Payload redact(Payload value) {
      // Works on a builder copy so the message passed in is left as it is.
      Builder builder = value.newBuilder();
      // Only present fields are redacted, each by its own adapter; absent ones stay null.
      if (builder.pv != null) builder.pv = PageView.ADAPTER.redact(builder.pv);
      if (builder.action != null) builder.action = UserAction.ADAPTER.redact(builder.action);
      if (builder.trace != null) builder.trace = UserTrace.ADAPTER.redact(builder.trace);
      if (builder.privateTrace != null) builder.privateTrace = UserTrace.ADAPTER.redact(builder.privateTrace);
      if (builder.metric != null) builder.metric = UserMetric.ADAPTER.redact(builder.metric);
      if (builder.monitor != null) builder.monitor = Monitor.ADAPTER.redact(builder.monitor);
      if (builder.hybrid != null) builder.hybrid = Hybrid.ADAPTER.redact(builder.hybrid);
      if (builder.malfunction != null) builder.malfunction = Malfunction.ADAPTER.redact(builder.malfunction);
      if (builder.exposure != null) builder.exposure = Exposure.ADAPTER.redact(builder.exposure);
      if (builder.payload_meta != null) builder.payload_meta = PayloadMeta.ADAPTER.redact(builder.payload_meta);
      // Unknown fields are dropped from the redacted copy.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /** Metadata of a payload: the agent (app) values it was made with. */
  public static final class PayloadMeta extends Message<PayloadMeta, PayloadMeta.Builder> {
    /**
     * Used by Payload's adapter for tag 10.
     */
    public static final ProtoAdapter<PayloadMeta> ADAPTER = new ProtoAdapter_PayloadMeta();
  
    private static final long serialVersionUID = 0L;
    /**
     * A repeated field: each tag-1 record on the wire adds one entry, in read order.
     */
    @WireField(tag = 1, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
    public final List<MapFieldEntry> agent;
    public PayloadMeta(List<MapFieldEntry> agent, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      // Frozen into an immutable copy so later changes to the builder's list do not reach this
      // message.
      this.agent = Internal.immutableCopyOf("agent", agent);
    }
  
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      // A mutable copy, so edits on the builder leave this message's list alone.
      builder.agent = Internal.copyOf("agent", agent);
      builder.addUnknownFields(unknownFields());
      return builder;
    }
  
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof PayloadMeta)) return false;
      PayloadMeta o = (PayloadMeta) other;
      // Unknown fields count toward equality, as in the outer message.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(agent, o.agent);
    }
  
    @Override
    public int hashCode() {
      // Uses the same cache scheme as Payload: 0 means not yet computed, and the result is stored
      // in hashCode.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (agent != null ? agent.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }
  
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // With no agent entries the text is "PayloadMeta{}".
      if (!agent.isEmpty()) builder.append(", agent=").append(agent);
      return builder.replace(0, 2, "PayloadMeta{").append('}').toString();
    }
  
    public static final class Builder extends Message.Builder<PayloadMeta, Builder> {
      public List<MapFieldEntry> agent;
  
      public Builder() {
        // Starts with an empty mutable list so decode can add entries one at a time.
        agent = Internal.newMutableList();
      }
  
      public Builder agent(List<MapFieldEntry> agent) {
        // Throws NullPointerException for a null list or a null element; the list is kept as
        // passed until build() copies it.
        Internal.checkElementsNotNull(agent);
        this.agent = agent;
        return this;
      }
  
      @Override
      public PayloadMeta build() {
        return new PayloadMeta(agent, super.buildUnknownFields());
      }
    }
  
    private static final class ProtoAdapter_PayloadMeta extends ProtoAdapter<PayloadMeta> {
      ProtoAdapter_PayloadMeta() {
        super(FieldEncoding.LENGTH_DELIMITED, PayloadMeta.class);
      }
  
      @Override
      public int encodedSize(PayloadMeta value) {
        // An empty agent list adds no bytes, so a PayloadMeta with no entries and no unknown
        // fields has size 0.
        return MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.agent)
            + value.unknownFields().size();
      }
  
      @Override
      public void encode(ProtoWriter writer, PayloadMeta value) throws IOException {
        MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.agent);
        writer.writeBytes(value.unknownFields());
      }
  
      @Override
      public PayloadMeta decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // Entries are appended in the order they appear on the wire.
            case 1: builder.agent.add(MapFieldEntry.ADAPTER.decode(reader)); break;
            default: {
              // Any other tag is kept raw as an unknown field.
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }
  
      @Override
      public PayloadMeta redact(PayloadMeta value) {
        Builder builder = value.newBuilder();
        // Each entry is redacted by the MapFieldEntry adapter, and unknown fields are then
        // dropped.
        Internal.redactElements(builder.agent, MapFieldEntry.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }
}
