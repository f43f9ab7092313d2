/*
 * Carries one metric record as an immutable Wire protobuf message and converts it to and from
 * protobuf bytes. Values are collected in the mutable Builder, either by callers or by the
 * adapter's decode loop, and build() freezes them into final fields. encode and encodedSize must
 * cover the same fields with the same tags, and decode maps each tag back to a builder setter.
 * Tags the code does not recognise travel along as unknown fields.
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

/** A metric: a key and a number, with tags. */
public final class UserMetric extends Message<UserMetric, UserMetric.Builder> {
  public static final ProtoAdapter<UserMetric> ADAPTER = new ProtoAdapter_UserMetric();

  private static final long serialVersionUID = 0L;
  /**
   * The field numbers are 1 to 4, 6 and 7. Nothing is declared for 5, so a tag 5 arriving on the
   * wire is kept only as an unknown field.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;
  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;
  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String metric_name;
  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE")
  public final Double metric_value;
  @WireField(tag = 7, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> tags;
  public UserMetric(String page, Long pvid, Long ts, String metric_name, Double metric_value, List<MapFieldEntry> tags, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.page = page;
    this.pvid = pvid;
    this.ts = ts;
    this.metric_name = metric_name;
    this.metric_value = metric_value;
    // The message holds its own unmodifiable copy, so later edits to the builder's list do not
    // reach it.
    this.tags = Internal.immutableCopyOf("tags", tags);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.page = page;
    builder.pvid = pvid;
    builder.ts = ts;
    builder.metric_name = metric_name;
    builder.metric_value = metric_value;
    // A mutable copy lets the builder change tags without touching this message. Copying the
    // unknown fields lets a rebuilt message keep them.
    builder.tags = Internal.copyOf("tags", tags);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserMetric)) return false;
    UserMetric o = (UserMetric) other;
    // Unknown fields count, so messages that differ only in unknown bytes are not equal.
    // metric_value is compared as a Double object, so NaN equals NaN but 0.0 and -0.0 differ.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(page, o.page)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(ts, o.ts)
        && Internal.equals(metric_name, o.metric_name)
        && Internal.equals(metric_value, o.metric_value)
        && Internal.equals(tags, o.tags);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. This works
    // because every field is final. A hash that truly comes out as 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
      result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
      result = result * 37 + (tags != null ? tags.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (page != null) builder.append(", page=").append(page);
    if (pvid != null) builder.append(", pvid=").append(pvid);
    if (ts != null) builder.append(", ts=").append(ts);
    if (metric_name != null) builder.append(", metric_name=").append(metric_name);
    if (metric_value != null) builder.append(", metric_value=").append(metric_value);
    if (!tags.isEmpty()) builder.append(", tags=").append(tags);
    // Each non-null field appends a leading ", ", and replacing the first two characters turns it
    // into the prefix. For example, page=home and pvid=3 give UserMetric{page=home, pvid=3}. With
    // nothing appended the result is UserMetric{}.
    return builder.replace(0, 2, "UserMetric{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserMetric, Builder> {
    public String page;
    public Long pvid;
    public Long ts;
    public String metric_name;
    public Double metric_value;
    public List<MapFieldEntry> tags;

    public Builder() {
      tags = Internal.newMutableList();
    }

    public Builder page(String page) {
      this.page = page;
      return this;
    }

    public Builder pvid(Long pvid) {
      this.pvid = pvid;
      return this;
    }

    public Builder ts(Long ts) {
      this.ts = ts;
      return this;
    }

    public Builder metric_name(String metric_name) {
      this.metric_name = metric_name;
      return this;
    }

    public Builder metric_value(Double metric_value) {
      this.metric_value = metric_value;
      return this;
    }

    public Builder tags(List<MapFieldEntry> tags) {
      // The elements are checked, but the caller's list is stored as is. Changes the caller makes
      // before build() still show up, and the constructor copies the list at that point.
      Internal.checkElementsNotNull(tags);
      this.tags = tags;
      return this;
    }

    @Override
    public UserMetric build() {
      return new UserMetric(page, pvid, ts, metric_name, metric_value, tags, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserMetric extends ProtoAdapter<UserMetric> {
    ProtoAdapter_UserMetric() {
      super(FieldEncoding.LENGTH_DELIMITED, UserMetric.class);
    }

    @Override
    public int encodedSize(UserMetric value) {
      // This must sum exactly what encode writes, or a length prefix written for this message
      // would not match its bytes. For example, page "ab" costs 1 tag byte, 1 length byte and 2
      // bytes, 4 in all. A metric_value costs 1 plus 8, so 9. An empty tags list costs 0.
      return (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.page) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.ts) : 0)
          + (value.metric_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.metric_name) : 0)
          + (value.metric_value != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(6, value.metric_value) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(7, value.tags)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserMetric value) throws IOException {
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.page);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.ts);
      if (value.metric_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.metric_name);
      if (value.metric_value != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 6, value.metric_value);
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.tags);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserMetric decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A scalar tag seen twice keeps its last
      // value, while every tag 7 appends one entry.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.metric_name(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.metric_value(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 7: builder.tags.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          // Other tags, such as 5, are read with the raw adapter for their wire encoding and kept
          // as unknown fields, so re-encoding writes them back.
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
    public UserMetric redact(UserMetric value) {
      // Only the tag entries are redacted and the unknown fields dropped. The scalar fields are
      // copied unchanged.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.tags, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
