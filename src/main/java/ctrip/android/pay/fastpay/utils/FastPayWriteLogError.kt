package ctrip.android.pay.fastpay.utils

/**
 * 后付SDK异常枚举
 *
 * */
enum class FastPayWriteLogError(val errorType: String, val errorMessage: String) {

    /**
     * 进入后付时错误
     * */
    ENTER_ERROR("native-fast-62001",
            "进入后付CacheBean为空或者payToken为空"),

    /**
     * 后付Native跳转后付CRN收银台异常
     * */
    JUMP_RN_ERROR("native-fast-62002",
            "后付Native切量后付CRN收银台异常"),

    /**
     * 2001服务未定义rc的错误
     * */
    PAY_2001_ERROR("native-fast-62003",
            "2001服务下发未定义RC"),

    /**
     * 服务下发钱包绑卡跳转url错误
     * */
    WALLET_BIND_URL_ERROR("native-fast-62004",
            "服务下发钱包绑卡跳转url异常"),

    /**
     * 服务下发扣款顺序跳转url错误
     * */
    SEQUENCE_URL_ERROR("native-fast-62005",
            "服务下发扣款顺序跳转url异常"),

    /**
     * BU指定支付方式支付错误
     * */
    BU_DEFAULT_SELECT_PAY_ERROR("native-fast-62006",
            "BU指定支付方式支付异常"),

    /**
     * 2002服务网络框架错误码
     * */
    SUBMIT_NETWORK_ERROR("native-fast-62007",
            "2002服务网络框架错误errorCode"),

    /**
     * 微信授权异常
     * */
    WECHAT_AUTHORIZE_ERROR("native-fast-62008",
            "微信授权异常"),

    /**
     * 支付宝授权异常
     * */
    ALI_AUTHORIZE_ERROR("native-fast-62009",
            "支付宝授权异常"),

    /**
     * Native后付打开RN收银台失败
     * */
    SCHEME_OPEN_ERROR("native-fast-62010",
            "Native后付打开RN收银台失败"),

    /**
     * 2001服务网络框架errorCode的错误
     * */
    PAY_2001_NETWORK_ERROR("native-fast-62011",
            "2001服务网络框架错误errorCode")
}
