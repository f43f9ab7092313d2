/*
 * Defines the Wire protobuf message Common: seven string fields with tags 1 to 7 and a repeated
 * key/value list with tag 8. The Builder collects values, and the constructor freezes the list.
 * ProtoAdapter_Common writes only the non-null fields and reads fields by tag. Tags it does not
 * know are kept as unknown fields, so they survive decoding and re-encoding.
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

/** Values common to all events of a package: app, device and session. */
public final class Common extends Message<Common, Common.Builder> {
  /**
   * Every encode, decode and size computation for this type goes through this adapter.
   */
  public static final ProtoAdapter<Common> ADAPTER = new ProtoAdapter_Common();

  private static final long serialVersionUID = 0L;
  /**
   * Each string field is optional. Null means absent and is not written on the wire.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String appid;
  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String clientid;
  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String vid;
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String sid;
  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String version;
  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String os;
  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String env;
  /**
   * REPEATED: each element is written as its own tag-8 entry.
   */
  @WireField(tag = 8, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> vars;
  public Common(String appid, String clientid, String vid, String sid, String version, String os, String env, List<MapFieldEntry> vars, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.appid = appid;
    this.clientid = clientid;
    this.vid = vid;
    this.sid = sid;
    this.version = version;
    this.os = os;
    this.env = env;
    // The list is copied into an immutable one, so later changes to the builder's list do not
    // affect a built message.
    this.vars = Internal.immutableCopyOf("vars", vars);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.appid = appid;
    builder.clientid = clientid;
    builder.vid = vid;
    builder.sid = sid;
    builder.version = version;
    builder.os = os;
    builder.env = env;
    // The builder gets a mutable copy, so editing it leaves this message unchanged.
    builder.vars = Internal.copyOf("vars", vars);
    // Unknown fields are carried over, so a rebuilt message encodes them again.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Common)) return false;
    Common o = (Common) other;
    // Two messages are equal only if their unknown fields match too, not just the named fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(appid, o.appid)
        && Internal.equals(clientid, o.clientid)
        && Internal.equals(vid, o.vid)
        && Internal.equals(sid, o.sid)
        && Internal.equals(version, o.version)
        && Internal.equals(os, o.os)
        && Internal.equals(env, o.env)
        && Internal.equals(vars, o.vars);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, where 0 means not yet computed. A hash that
    // really works out to 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appid != null ? appid.hashCode() : 0);
      result = result * 37 + (clientid != null ? clientid.hashCode() : 0);
      result = result * 37 + (vid != null ? vid.hashCode() : 0);
      result = result * 37 + (sid != null ? sid.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (os != null ? os.hashCode() : 0);
      result = result * 37 + (env != null ? env.hashCode() : 0);
      result = result * 37 + (vars != null ? vars.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appid != null) builder.append(", appid=").append(appid);
    if (clientid != null) builder.append(", clientid=").append(clientid);
    if (vid != null) builder.append(", vid=").append(vid);
    if (sid != null) builder.append(", sid=").append(sid);
    if (version != null) builder.append(", version=").append(version);
    if (os != null) builder.append(", os=").append(os);
    if (env != null) builder.append(", env=").append(env);
    if (!vars.isEmpty()) builder.append(", vars=").append(vars);
    // Each part begins with ", ", and replace swaps the first two characters for the prefix. For
    // example, appid "a" and os "b" give "Common{appid=a, os=b}". With nothing set, the builder is
    // empty and the result is "Common{}".
    return builder.replace(0, 2, "Common{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Common, Builder> {
    public String appid;
    public String clientid;
    public String vid;
    public String sid;
    public String version;
    public String os;
    public String env;
    public List<MapFieldEntry> vars;

    /**
     * vars starts as an empty mutable list, so decode can append to it directly.
     */
    public Builder() {
      vars = Internal.newMutableList();
    }

    public Builder appid(String appid) {
      this.appid = appid;
      return this;
    }

    public Builder clientid(String clientid) {
      this.clientid = clientid;
      return this;
    }

    public Builder vid(String vid) {
      this.vid = vid;
      return this;
    }

    public Builder sid(String sid) {
      this.sid = sid;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder os(String os) {
      this.os = os;
      return this;
    }

    public Builder env(String env) {
      this.env = env;
      return this;
    }

    public Builder vars(List<MapFieldEntry> vars) {
      // A list containing null is rejected here. The list itself is kept as given and only copied
      // when build runs.
      Internal.checkElementsNotNull(vars);
      this.vars = vars;
      return this;
    }

    @Override
    public Common build() {
      return new Common(appid, clientid, vid, sid, version, os, env, vars, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Common extends ProtoAdapter<Common> {
    ProtoAdapter_Common() {
      // The whole message is length-delimited when nested as a field in another message.
      super(FieldEncoding.LENGTH_DELIMITED, Common.class);
    }

    @Override
    public int encodedSize(Common value) {
      // Must match what encode writes: null fields add 0 bytes, vars is sized as tag-8 entries,
      // and the bytes of unknown fields are added.
      return (value.appid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.appid) : 0)
          + (value.clientid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.clientid) : 0)
          + (value.vid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.vid) : 0)
          + (value.sid != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.sid) : 0)
          + (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.version) : 0)
          + (value.os != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.os) : 0)
          + (value.env != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.env) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(8, value.vars)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Common value) throws IOException {
      if (value.appid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appid);
      if (value.clientid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.clientid);
      if (value.vid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.vid);
      if (value.sid != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sid);
      if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.version);
      if (value.os != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.os);
      if (value.env != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.env);
      // An empty vars list writes nothing.
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.vars);
      // Unknown fields read earlier are written after the known ones.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Common decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.appid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.clientid(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.vid(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.sid(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.version(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.os(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.env(ProtoAdapter.STRING.decode(reader)); break;
          // Each tag-8 entry is appended, keeping the order in which entries appear on the wire.
          case 8: builder.vars.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          // For any other tag, the value is read with the encoding found on the wire and kept, so
          // no data is dropped.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested read started by beginMessage.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Common redact(Common value) {
      // Redacts each vars element through its own adapter and drops the unknown fields. The string
      // fields are kept unchanged.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.vars, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
