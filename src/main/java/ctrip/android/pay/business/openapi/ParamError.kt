/*
 * Holds error codes as strings. Its one entry marks a JSON parse failure.
 */
package ctrip.android.pay.business.openapi

object ParamError {
    const val JSON_PARSER_ERROR = "1"
}
