/*
 * The three load modes: preload, foreground load, and blocking load.
 */
package ctrip.android.dynamic.bean

enum class DynamicLoadType {
    //预加载
    TYPE_PRE_LOAD,
    //前台加载
    TYPE_FRONT_LOAD,
    //阻塞加载
    TYPE_BLOCKING_LOAD,
    ;

}
