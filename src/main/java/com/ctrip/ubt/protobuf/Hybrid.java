/*
 * Holds one hybrid-page event as an immutable Wire protobuf message with five optional scalar
 * fields: page, pvid and ts, plus two free-form strings, common and data. A Hybrid is built
 * through Builder or decoded by ADAPTER. ADAPTER writes only the non-null fields, in tag order,
 * followed by any unknown fields captured when the message was decoded. Because the message has no
 * repeated field, every field may stay null, and an empty message encodes to zero bytes.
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

/** An event reported by a hybrid (H5) page. */
public final class Hybrid extends Message<Hybrid, Hybrid.Builder> {
  /**
   * The constructor passes this adapter to the Message superclass, which is how the message
   * serialises itself.
   */
  public static final ProtoAdapter<Hybrid> ADAPTER = new ProtoAdapter_Hybrid();

  private static final long serialVersionUID = 0L;
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;
  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;
  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String common;
  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String data;
  public Hybrid(String page, Long pvid, Long ts, String common, String data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.page = page;
    this.pvid = pvid;
    this.ts = ts;
    this.common = common;
    this.data = data;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.page = page;
    builder.pvid = pvid;
    builder.ts = ts;
    builder.common = common;
    builder.data = data;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Hybrid)) return false;
    Hybrid o = (Hybrid) other;
    // Preserved unknown bytes take part in equality, so messages with the same known fields but
    // different unknown fields are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(page, o.page)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(ts, o.ts)
        && Internal.equals(common, o.common)
        && Internal.equals(data, o.data);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field. A real hash of 0 cannot be told apart
    // from "not computed", so it is simply recomputed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (common != null ? common.hashCode() : 0);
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
    if (common != null) builder.append(", common=").append(common);
    if (data != null) builder.append(", data=").append(data);
    // The first ", " is replaced by the prefix: common "x" alone gives "Hybrid{common=x}", and no
    // fields at all give "Hybrid{}".
    return builder.replace(0, 2, "Hybrid{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Hybrid, Builder> {
    public String page;
    public Long pvid;
    public Long ts;
    public String common;
    public String data;

    /**
     * Nothing to initialise: every field is a nullable scalar that defaults to null.
     */
    public Builder() {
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

    public Builder common(String common) {
      this.common = common;
      return this;
    }

    public Builder data(String data) {
      this.data = data;
      return this;
    }

    @Override
    public Hybrid build() {
      // Unknown fields gathered during decode are sealed into the new message here.
      return new Hybrid(page, pvid, ts, common, data, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Hybrid extends ProtoAdapter<Hybrid> {
    ProtoAdapter_Hybrid() {
      // A Hybrid embedded in another message is written as a length prefix followed by these
      // bytes.
      super(FieldEncoding.LENGTH_DELIMITED, Hybrid.class);
    }

    @Override
    public int encodedSize(Hybrid value) {
      // This must mirror encode. For example, data "ok" with tag 5 costs 4 bytes (key byte 42,
      // length byte, two characters), and ts 1 costs 2. A negative INT64 always takes 10 varint
      // bytes plus the key.
      return (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.page) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.ts) : 0)
          + (value.common != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.common) : 0)
          + (value.data != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.data) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Hybrid value) throws IOException {
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.page);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.ts);
      if (value.common != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.common);
      if (value.data != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.data);
      // Unknown fields are appended after the known ones, so their original order relative to
      // known tags is not kept.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Hybrid decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop, and nextTag yields -1 at the end of this
      // message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats on the wire, its last value wins.
          case 1: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.common(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.data(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are read with the raw adapter for their wire type and kept on the
            // builder.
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
    public Hybrid redact(Hybrid value) {
      Builder builder = value.newBuilder();
      // No field is redacted: all five values are kept, and only unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
