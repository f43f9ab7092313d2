package ctrip.android.dynamic.bean

/**
 *  插件加载时传入的常量类
 */
object DynamicLoadConst {
    /**
     * 远程加载
     */
    const val LOAD_TYPE_REMOTE = 0
}
