/*
 * Runtime-retained annotation marking Int button-style values, whose allowed constants are
 * MULTIPLE (0) and NORMAL (1).
 */
package ctrip.android.pay.foundation.viewmodel

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 按钮显示的样式
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DialogButtonStyle {
    companion object {
        const val MULTIPLE = 0
        //普通的
        const val NORMAL = 1
    }
}
