/*
 * Holds the server's reply envelope: a string code, an optional message and typed data. Each
 * constructor delegates to the next shorter one, and code stays "-1", the same value as NULL_CODE,
 * until it is set.
 */
package trip.pay.sdk.network

/**
 * 服务器端返回结构
 */
class TripPayServerResult<T> {

    /**
     * 请求服务器接口异常错误时
     */
    val NULL_CODE: String = "-1"

    /**
     * 返回码
     */
    var code: String = "-1"
    /**
     * 提示信息
     */
    var msg: String? = null
    /**
     * 具体返回数据JSON格式
     */
    var data: T? = null

    constructor()

    constructor(code: String) {
        this.code = code
    }

    constructor(code: String,
                msg: String) : this(code) {
        this.msg = msg
    }

    constructor(code: String,
                msg: String,
                data: T) : this(code, msg) {
        this.data = data
    }
}
