/*
 * Holds one exposure record as an immutable Wire protobuf message: page, pvid and ts, a key, a
 * repeated list of MapFieldEntry pairs, and a data string. Instances come from Builder.build or
 * from ADAPTER.decode, which fills a Builder tag by tag. ADAPTER.encode and encodedSize walk the
 * same non-null fields in tag order, so the two must change together. Tags the adapter does not
 * recognise are kept as unknown fields and written back unchanged, so they survive a decode and
 * re-encode round trip.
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

/** An exposure (a view shown to the user). */
public final class Exposure extends Message<Exposure, Exposure.Builder> {
  /**
   * Each instance hands this adapter to the Message superclass, and callers use it to encode or
   * decode an Exposure.
   */
  public static final ProtoAdapter<Exposure> ADAPTER = new ProtoAdapter_Exposure();

  private static final long serialVersionUID = 0L;
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;
  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;
  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String key;
  /**
   * Field numbers skip 5 and 6, so a tag 5 or 6 read from the wire lands in the unknown-field
   * branch of decode.
   */
  @WireField(tag = 7, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> extra_data;
  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String data;
  public Exposure(String page, Long pvid, Long ts, String key, List<MapFieldEntry> extra_data, String data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.page = page;
    this.pvid = pvid;
    this.ts = ts;
    this.key = key;
    // The list goes through Internal.immutableCopyOf, so extra_data cannot be changed after
    // construction and the cached hash stays valid.
    this.extra_data = Internal.immutableCopyOf("extra_data", extra_data);
    this.data = data;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.page = page;
    builder.pvid = pvid;
    builder.ts = ts;
    builder.key = key;
    // The builder gets its own mutable list, so adding entries there leaves this message
    // untouched.
    builder.extra_data = Internal.copyOf("extra_data", extra_data);
    builder.data = data;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Exposure)) return false;
    Exposure o = (Exposure) other;
    // Unknown fields count too: equal known fields with different preserved unknown bytes are not
    // equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(page, o.page)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(ts, o.ts)
        && Internal.equals(key, o.key)
        && Internal.equals(extra_data, o.extra_data)
        && Internal.equals(data, o.data);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed; a message
    // whose real hash is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (extra_data != null ? extra_data.hashCode() : 0);
      result = result * 37 + (data != null ? data.hashCode() : 0);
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
    if (key != null) builder.append(", key=").append(key);
    if (!extra_data.isEmpty()) builder.append(", extra_data=").append(extra_data);
    if (data != null) builder.append(", data=").append(data);
    // Each present field was appended with a leading ", ", which replace swaps for the prefix.
    // Page "home" and pvid 5 give "Exposure{page=home, pvid=5}". With nothing set, the buffer is
    // empty, replace clamps its end to 0, and the result is "Exposure{}".
    return builder.replace(0, 2, "Exposure{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Exposure, Builder> {
    public String page;
    public Long pvid;
    public Long ts;
    public String key;
    public List<MapFieldEntry> extra_data;
    public String data;

    /**
     * The list starts empty rather than null, so decode can add to it directly.
     */
    public Builder() {
      extra_data = Internal.newMutableList();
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

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder extra_data(List<MapFieldEntry> extra_data) {
      // A list with a null element is rejected. The list is kept by reference until build, so
      // changes the caller makes before build still show up.
      Internal.checkElementsNotNull(extra_data);
      this.extra_data = extra_data;
      return this;
    }

    public Builder data(String data) {
      this.data = data;
      return this;
    }

    @Override
    public Exposure build() {
      return new Exposure(page, pvid, ts, key, extra_data, data, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Exposure extends ProtoAdapter<Exposure> {
    ProtoAdapter_Exposure() {
      super(FieldEncoding.LENGTH_DELIMITED, Exposure.class);
    }

    @Override
    public int encodedSize(Exposure value) {
      // A null field adds 0, which mirrors the skips in encode. Page "home" costs 6 bytes (key
      // byte, length byte, four characters), and pvid 5 costs 2 (key byte plus one varint byte).
      return (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.page) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.ts) : 0)
          + (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.key) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(7, value.extra_data)
          + (value.data != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.data) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Exposure value) throws IOException {
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.page);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.ts);
      if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.key);
      // Each entry becomes its own tag 7 length-delimited record, and an empty list writes
      // nothing.
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.extra_data);
      if (value.data != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.data);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Exposure decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token must be passed back to endMessage after the loop. nextTag returns -1 once this
      // message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A scalar tag seen twice keeps its last value, while each tag 7 record appends one
          // entry in wire order.
          case 1: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.key(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.extra_data.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 8: builder.data(ProtoAdapter.STRING.decode(reader)); break;
          // The peeked wire type picks the raw adapter that consumes the unknown value, which is
          // stored for re-encoding.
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
    public Exposure redact(Exposure value) {
      Builder builder = value.newBuilder();
      // Scalar fields are kept as they are. Each extra_data entry is redacted by MapFieldEntry's
      // adapter, and then all unknown fields are dropped.
      Internal.redactElements(builder.extra_data, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
