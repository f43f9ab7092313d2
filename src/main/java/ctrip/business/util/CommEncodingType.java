package ctrip.business.util;

/** How a request body is encoded; None means "not chosen" (ordinal - 1 is the logged code). */
public enum CommEncodingType {
    None, Normal, UTF8, PB, Json, SotpJson, SotpPB, PBJson, PBSotp, JsonPB, JsonSotp, GraphQL
}
