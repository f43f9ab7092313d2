package ctrip.android.basebusiness.component.vibration

/**
 * Description:  震动类型 ，注意每个类型的实际使用场景，以免给用户带来不必要的情绪
 */
enum class IBUVibrationType {
    //轻震动
    PRIMARY_VIBRATION_LIGHT,

    //默认震动
    PRIMARY_VIBRATION_NORMAL,

    //单次震动成功
    NOTIFICATION_VIBRATION_SUCCESS,

    //单次震动警告
    NOTIFICATION_VIBRATION_WARNING,

    //单次震动错误
    NOTIFICATION_VIBRATION_ERROR,

    //长震动
    NOTIFICATION_VIBRATION_MESSAGE
}
