package ctrip.android.pay.business.constant

class DeviceInfoConstant {
    /**
     * SUCCESS and FAIL are the values returned under RESULT_CODE_KEY.
     */
    companion object {
        // secretkey 返回code
        // 成功
        val SUCCESS = 0
        // 失败
        val FAIL = 1

        // secretkey 返回key
        // 返回code
        val RESULT_CODE_KEY = "resultCode"
        // secretKeyGUID
        val SECRETKEY_GUID_KEY = "secretKeyGUID"
        // deviceGUID
        val DEVICE_GUID_KEY = "deviceGUID"
    }
}
