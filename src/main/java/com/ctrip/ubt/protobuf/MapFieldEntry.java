/*
 * Represents one string key paired with one string value as a Wire protobuf message. Exposure,
 * Malfunction and Monitor hold lists of it as their repeated tag 7 fields. Both fields are
 * optional and may be null. ADAPTER encodes only the non-null ones plus any unknown fields kept
 * from decode, and those other messages' adapters call this adapter for each list element when
 * they encode, decode or redact.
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

/** One key/value entry of a tag map. */
public final class MapFieldEntry extends Message<MapFieldEntry, MapFieldEntry.Builder> {
  /**
   * The other messages reach this adapter through MapFieldEntry.ADAPTER, including through
   * asRepeated() for their lists.
   */
  public static final ProtoAdapter<MapFieldEntry> ADAPTER = new ProtoAdapter_MapFieldEntry();

  private static final long serialVersionUID = 0L;
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String key;
  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String value;
  public MapFieldEntry(String key, String value, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.key = key;
    this.value = value;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.key = key;
    builder.value = value;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MapFieldEntry)) return false;
    MapFieldEntry o = (MapFieldEntry) other;
    // Equal key and value are not enough: any preserved unknown bytes must also match.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(key, o.key)
        && Internal.equals(value, o.value);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field and recomputed whenever it is still 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (key != null) builder.append(", key=").append(key);
    if (value != null) builder.append(", value=").append(value);
    // Key "a" and value "b" print as "MapFieldEntry{key=a, value=b}". Both null print as
    // "MapFieldEntry{}".
    return builder.replace(0, 2, "MapFieldEntry{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MapFieldEntry, Builder> {
    public String key;
    public String value;

    public Builder() {
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public MapFieldEntry build() {
      return new MapFieldEntry(key, value, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MapFieldEntry extends ProtoAdapter<MapFieldEntry> {
    ProtoAdapter_MapFieldEntry() {
      super(FieldEncoding.LENGTH_DELIMITED, MapFieldEntry.class);
    }

    @Override
    public int encodedSize(MapFieldEntry value) {
      // Key "a" and value "b" cost 3 bytes each (key byte, length byte, one character), 6 in all.
      // An entry with both null encodes to 0 bytes, and a parent list still writes a tag and zero
      // length for it.
      return (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.key) : 0)
          + (value.value != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.value) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MapFieldEntry value) throws IOException {
      if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
      if (value.value != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MapFieldEntry decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1 for this entry's bounds. A repeated key or value tag keeps
      // its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.value(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are decoded by the raw adapter for their wire type and stored on the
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
    public MapFieldEntry redact(MapFieldEntry value) {
      // Called per element by the parent messages' redact. It keeps key and value and drops only
      // unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
