package ctrip.android.basebusiness.component.vibration

/**
 * Description:  震动效果
 */
enum class SystemVibrationEffect {
    //很短的轻微震动效果
    TICK,

    //点击效果
    CLICK,

    //双击效果
    DOUBLE_CLICK,

    //较强的点击效果
    HEAVY_CLICK
}
