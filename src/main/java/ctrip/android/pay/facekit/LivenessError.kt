/*
 * Lists liveness failure cases, each pairing an error code string with a readable message.
 */
package ctrip.android.pay.facekit

/**
 *  活体认证的错误码和错误信息
 */
enum class LivenessError(val errorcode: String, val errorMsg: String) {
    INNER_ERROR("C00001", "inner error"),
    TOKEN_ERROR("-1", "token获取失败"),
    SOURCE_ERROR("-2", "source为空"),
    PRODUCTNO_ERROR("-3", "productNo为空"),
    STEP_ERROR("1", "setp为空");
}
