/*
 * Defines a protobuf message, built on the Wire library, that holds a repeated list of sub-packs.
 * Each sub-pack has one optional common header and eight repeated lists of tracking records.
 * Messages are immutable: values go into a mutable Builder, build() copies its lists into the
 * message, and newBuilder() copies them back out for editing. The nested ProtoAdapter classes do
 * the wire work. encodedSize and encode walk the fields in tag order and then append the kept
 * unknown bytes. decode fills a fresh Builder tag by tag until the reader reports the end. redact
 * rebuilds a copy with nested messages redacted and unknown fields dropped.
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

public final class Package extends Message<Package, Package.Builder> {
  /**
   * There is one shared adapter per message type. The constructor hands it to the Message
   * superclass, and the annotation strings below find it by its field name ADAPTER.
   */
  public static final ProtoAdapter<Package> ADAPTER = new ProtoAdapter_Package();

  private static final long serialVersionUID = 0L;

  /**
   * The adapter string names the nested class with '$' and the static field with '#'. Renaming
   * SubPack or its ADAPTER field means editing this text as well.
   */
  @WireField(
      tag = 1,
      adapter = "com.ctrip.ubt.protobuf.Package$SubPack#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SubPack> part;

  /**
   * Used when building from code, not from bytes, so there are no unrecognised fields to carry.
   */
  public Package(List<SubPack> part) {
    this(part, ByteString.EMPTY);
  }

  public Package(List<SubPack> part, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is held as an unmodifiable copy, so later changes to the caller's list cannot alter
    // this message or its cached hash.
    this.part = Internal.immutableCopyOf("part", part);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // Gives the builder its own mutable copy, so edits made through the builder never reach this
    // message.
    builder.part = Internal.copyOf("part", part);
    // Carries the unrecognised bytes over, so a message rebuilt without changes encodes to the
    // same fields.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Package)) return false;
    Package o = (Package) other;
    // Unknown fields count toward equality. Two packages with equal parts but different
    // unrecognised bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && part.equals(o.part);
  }

  @Override
  public int hashCode() {
    // Uses the hashCode field inherited from Message as a cache, where 0 means not yet computed. A
    // message whose real hash is 0 is simply recomputed on each call, which still gives the same
    // answer.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds each field in with the usual multiply-by-37 step, so field order affects the result.
      result = result * 37 + part.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is written with a leading ", ", and the first two characters are then
    // swapped for the type name. For example, parts [a] give ", part=[a]", which becomes
    // "Package{part=[a]}". With no parts the buffer is empty and the result is "Package{}".
    if (!part.isEmpty()) builder.append(", part=").append(part);
    return builder.replace(0, 2, "Package{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Package, Builder> {
    /**
     * Public and mutable, because decode appends to it directly rather than going through the
     * setter.
     */
    public List<SubPack> part;

    public Builder() {
      // Starts as an empty list, so decode and callers can add elements without a null check.
      part = Internal.newMutableList();
    }

    public Builder part(List<SubPack> part) {
      // Rejects a null list or any null element. The list is kept by reference until build()
      // copies it, so changes made to it before build() still take effect.
      Internal.checkElementsNotNull(part);
      this.part = part;
      return this;
    }

    @Override
    public Package build() {
      // buildUnknownFields() gathers whatever was added through addUnknownField or
      // addUnknownFields, including the bytes copied in by newBuilder().
      return new Package(part, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Package extends ProtoAdapter<Package> {
    public ProtoAdapter_Package() {
      // Embedded messages travel length-prefixed, so this adapter declares the length-delimited
      // wire type.
      super(FieldEncoding.LENGTH_DELIMITED, Package.class);
    }

    @Override
    public int encodedSize(Package value) {
      // Adds up the size of each part written under tag 1, including tag and length prefix, plus
      // the raw unknown bytes. This has to match exactly what encode writes, because the length
      // prefixes of enclosing messages are taken from it.
      return SubPack.ADAPTER.asRepeated().encodedSizeWithTag(1, value.part)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Package value) throws IOException {
      // Writes each element as its own tag-1 field. Unknown fields are always appended last, so
      // they may come out in a different position than in the input.
      SubPack.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.part);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Package decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage, which bounds this nested
      // message within the stream.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence appends one element, so the list keeps wire order even when the
          // occurrences are spread among other fields.
          case 1: builder.part.add(SubPack.ADAPTER.decode(reader)); break;
          default: {
            // Tags this adapter does not know are read raw using their peeked wire type and stored
            // on the builder. This lets re-encoding keep them instead of dropping them.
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
    public Package redact(Package value) {
      Builder builder = value.newBuilder();
      // Replaces each element of the builder's own copy with its redacted form, leaving the
      // original message's list untouched.
      Internal.redactElements(builder.part, SubPack.ADAPTER);
      // Unknown fields are removed because their content cannot be inspected for redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Groups one optional Common header with lists of page views, monitors, traces, metrics,
   * actions, hybrid records, malfunctions and private traces, each list under its own tag.
   */
  public static final class SubPack extends Message<SubPack, SubPack.Builder> {
    public static final ProtoAdapter<SubPack> ADAPTER = new ProtoAdapter_SubPack();

    private static final long serialVersionUID = 0L;

    /**
     * A singular field without a REPEATED label, so it may be null, and null means absent.
     */
    @WireField(
            tag = 1,
            adapter = "com.ctrip.ubt.protobuf.Common#ADAPTER"
    )
    public final Common common;

    @WireField(
        tag = 2,
        adapter = "com.ctrip.ubt.protobuf.PageView#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<PageView> pv;

    @WireField(
            tag = 3,
            adapter = "com.ctrip.ubt.protobuf.Monitor#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<Monitor> monitor;

    @WireField(
            tag = 4,
            adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<UserTrace> trace;

    @WireField(
            tag = 5,
            adapter = "com.ctrip.ubt.protobuf.UserMetric#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<UserMetric> metric;

    @WireField(
            tag = 6,
            adapter = "com.ctrip.ubt.protobuf.UserAction#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<UserAction> action;

    @WireField(
            tag = 7,
            adapter = "com.ctrip.ubt.protobuf.Hybrid#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<Hybrid> hybrid;

    @WireField(
            tag = 8,
            adapter = "com.ctrip.ubt.protobuf.Malfunction#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<Malfunction> malfunction;

    /**
     * Has the same element type as trace but its own tag 9, so decode keeps the two lists apart.
     */
    @WireField(
            tag = 9,
            adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<UserTrace> privateTrace;


    /**
     * Convenience form that starts with no unknown fields.
     */
    public SubPack(Common common, List<PageView> pv, List<Monitor> monitor, List<UserTrace> trace,
                   List<UserMetric> metric, List<UserAction> action, List<Hybrid> hybrid,
                   List<Malfunction> malfunction, List<UserTrace> privateTrace) {
      this(common, pv, monitor, trace, metric, action, hybrid, malfunction, privateTrace, ByteString.EMPTY);
    }

    public SubPack(Common common, List<PageView> pv, List<Monitor> monitor, List<UserTrace> trace,
                   List<UserMetric> metric, List<UserAction> action, List<Hybrid> hybrid,
                   List<Malfunction> malfunction, List<UserTrace> privateTrace, ByteString unknownFields) {
      // The common header is stored as given, while every list is turned into an unmodifiable
      // copy.
      super(ADAPTER, unknownFields);
      this.common = common;
      this.pv = Internal.immutableCopyOf("pv", pv);
      this.monitor = Internal.immutableCopyOf("monitor", monitor);
      this.trace = Internal.immutableCopyOf("trace", trace);
      this.metric = Internal.immutableCopyOf("metric", metric);
      this.action = Internal.immutableCopyOf("action", action);
      this.hybrid = Internal.immutableCopyOf("hybrid", hybrid);
      this.malfunction = Internal.immutableCopyOf("malfunction", malfunction);
      this.privateTrace = Internal.immutableCopyOf("privateTrace", privateTrace);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      // The common header is shared rather than copied, since Common is itself a message.
      builder.common = common;
      builder.pv = Internal.copyOf("pv", pv);
      builder.monitor = Internal.copyOf("monitor", monitor);
      builder.trace = Internal.copyOf("trace", trace);
      builder.metric = Internal.copyOf("metric", metric);
      builder.action = Internal.copyOf("action", action);
      builder.hybrid = Internal.copyOf("hybrid", hybrid);
      builder.malfunction = Internal.copyOf("malfunction", malfunction);
      builder.privateTrace = Internal.copyOf("privateTrace", privateTrace);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof SubPack)) return false;
      SubPack o = (SubPack) other;
      // Internal.equals allows either common to be null. The list comparisons need no null check
      // because the constructor always sets each list.
      return unknownFields().equals(o.unknownFields())
              && Internal.equals(common, o.common)
              && pv.equals(o.pv)
              && monitor.equals(o.monitor)
              && trace.equals(o.trace)
              && metric.equals(o.metric)
              && action.equals(o.action)
              && hybrid.equals(o.hybrid)
              && malfunction.equals(o.malfunction)
              && privateTrace.equals(o.privateTrace);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // A null common contributes 0, so a missing header and a header hashing to 0 mix the same
        // way.
        result = result * 37 + (common != null ? common.hashCode() : 0);
        result = result * 37 + pv.hashCode();
        result = result * 37 + monitor.hashCode();
        result = result * 37 + trace.hashCode();
        result = result * 37 + metric.hashCode();
        result = result * 37 + action.hashCode();
        result = result * 37 + hybrid.hashCode();
        result = result * 37 + malfunction.hashCode();
        result = result * 37 + privateTrace.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // Only non-null and non-empty fields are listed. The leading ", " of the first one is
      // replaced by "SubPack{" below.
      if (common != null) builder.append(", common=").append(common);
      if (!pv.isEmpty()) builder.append(", pv=").append(pv);
      if (!monitor.isEmpty()) builder.append(", monitor=").append(monitor);
      if (!trace.isEmpty()) builder.append(", trace=").append(trace);
      if (!metric.isEmpty()) builder.append(", metric=").append(metric);
      if (!action.isEmpty()) builder.append(", action=").append(action);
      if (!hybrid.isEmpty()) builder.append(", hybrid=").append(hybrid);
      if (!malfunction.isEmpty()) builder.append(", malfunction=").append(malfunction);
      if (!privateTrace.isEmpty()) builder.append(", privateTrace=").append(privateTrace);
      return builder.replace(0, 2, "SubPack{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SubPack, Builder> {
      /**
       * Builder fields are public so decode can append to the lists directly. common may stay
       * null.
       */
      public Common common;
      public List<PageView> pv;
      public List<Monitor> monitor;
      public List<UserTrace> trace;
      public List<UserMetric> metric;
      public List<UserAction> action;
      public List<Hybrid> hybrid;
      public List<Malfunction> malfunction;
      public List<UserTrace> privateTrace;

      /**
       * Every list starts empty so decode can append right away, while common starts null for
       * absent.
       */
      public Builder() {
        pv = Internal.newMutableList();
        monitor = Internal.newMutableList();
        trace = Internal.newMutableList();
        metric = Internal.newMutableList();
        action = Internal.newMutableList();
        hybrid = Internal.newMutableList();
        malfunction = Internal.newMutableList();
        privateTrace = Internal.newMutableList();
      }

      /**
       * No null check here, since a null common is a valid way to leave the header out.
       */
      public Builder common(Common common) {
        this.common = common;
        return this;
      }

      public Builder pv(List<PageView> pv) {
        Internal.checkElementsNotNull(pv);
        this.pv = pv;
        return this;
      }

      public Builder monitor(List<Monitor> monitor) {
        Internal.checkElementsNotNull(monitor);
        this.monitor = monitor;
        return this;
      }

      public Builder trace(List<UserTrace> trace) {
        Internal.checkElementsNotNull(trace);
        this.trace = trace;
        return this;
      }

      public Builder metric(List<UserMetric> metric) {
        Internal.checkElementsNotNull(metric);
        this.metric = metric;
        return this;
      }

      public Builder action(List<UserAction> action) {
        Internal.checkElementsNotNull(action);
        this.action = action;
        return this;
      }

      public Builder hybrid(List<Hybrid> hybrid) {
        Internal.checkElementsNotNull(hybrid);
        this.hybrid = hybrid;
        return this;
      }

      public Builder malfunction(List<Malfunction> malfunction) {
        Internal.checkElementsNotNull(malfunction);
        this.malfunction = malfunction;
        return this;
      }

      public Builder privateTrace(List<UserTrace> privateTrace) {
        Internal.checkElementsNotNull(privateTrace);
        this.privateTrace = privateTrace;
        return this;
      }

      @Override
      public SubPack build() {
        // Passes the builder's lists to the constructor, which copies them, so reusing the builder
        // afterwards does not affect the built message.
        return new SubPack(common, pv, monitor, trace, metric, action, hybrid, malfunction, privateTrace,
                super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_SubPack extends ProtoAdapter<SubPack> {
      public ProtoAdapter_SubPack() {
        super(FieldEncoding.LENGTH_DELIMITED, SubPack.class);
      }

      @Override
      public int encodedSize(SubPack value) {
        // encodedSizeWithTag returns 0 for a null value and for an empty repeated list, so absent
        // fields cost nothing. The sum must match encode byte for byte.
        return Common.ADAPTER.encodedSizeWithTag(1, value.common)
                + PageView.ADAPTER.asRepeated().encodedSizeWithTag(2, value.pv)
                + Monitor.ADAPTER.asRepeated().encodedSizeWithTag(3, value.monitor)
                + UserTrace.ADAPTER.asRepeated().encodedSizeWithTag(4, value.trace)
                + UserMetric.ADAPTER.asRepeated().encodedSizeWithTag(5, value.metric)
                + UserAction.ADAPTER.asRepeated().encodedSizeWithTag(6, value.action)
                + Hybrid.ADAPTER.asRepeated().encodedSizeWithTag(7, value.hybrid)
                + Malfunction.ADAPTER.asRepeated().encodedSizeWithTag(8, value.malfunction)
                + UserTrace.ADAPTER.asRepeated().encodedSizeWithTag(9, value.privateTrace)
                + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, SubPack value) throws IOException {
        // A null common writes nothing, and the fields are written in ascending tag order from 1
        // to 9.
        Common.ADAPTER.encodeWithTag(writer, 1, value.common);
        PageView.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.pv);
        Monitor.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.monitor);
        UserTrace.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.trace);
        UserMetric.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.metric);
        UserAction.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.action);
        Hybrid.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.hybrid);
        Malfunction.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.malfunction);
        UserTrace.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.privateTrace);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public SubPack decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // The setter overwrites without merging, so if tag 1 appears twice the last header
            // decoded wins.
            case 1: builder.common(Common.ADAPTER.decode(reader)); break;
            case 2: builder.pv.add(PageView.ADAPTER.decode(reader)); break;
            case 3: builder.monitor.add(Monitor.ADAPTER.decode(reader)); break;
            case 4: builder.trace.add(UserTrace.ADAPTER.decode(reader)); break;
            case 5: builder.metric.add(UserMetric.ADAPTER.decode(reader)); break;
            case 6: builder.action.add(UserAction.ADAPTER.decode(reader)); break;
            case 7: builder.hybrid.add(Hybrid.ADAPTER.decode(reader)); break;
            case 8: builder.malfunction.add(Malfunction.ADAPTER.decode(reader)); break;
            case 9: builder.privateTrace.add(UserTrace.ADAPTER.decode(reader)); break;
            // Keeps unrecognised tags, as in the Package adapter, so they survive a decode and
            // re-encode round trip.
            default: {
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
      public SubPack redact(SubPack value) {
        Builder builder = value.newBuilder();
        // The null check is needed because the header is optional and there is nothing to redact
        // when it is absent.
        if (builder.common != null) builder.common = Common.ADAPTER.redact(builder.common);
        Internal.redactElements(builder.pv, PageView.ADAPTER);
        Internal.redactElements(builder.monitor, Monitor.ADAPTER);
        Internal.redactElements(builder.trace, UserTrace.ADAPTER);
        Internal.redactElements(builder.metric, UserMetric.ADAPTER);
        Internal.redactElements(builder.action, UserAction.ADAPTER);
        Internal.redactElements(builder.hybrid, Hybrid.ADAPTER);
        Internal.redactElements(builder.malfunction, Malfunction.ADAPTER);
        Internal.redactElements(builder.privateTrace, UserTrace.ADAPTER);
        // Unknown bytes are dropped for the same reason as in the outer adapter: they cannot be
        // redacted field by field.
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }
}
