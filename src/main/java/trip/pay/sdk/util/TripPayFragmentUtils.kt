package trip.pay.sdk.util

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * pay过渡页 新栈Fragment相关util
 */
/**
 * 在没有动画的情况下跳转指定Fragment
 * @param context 上下文
 * @param fragmentManager FragmentManager，进行页面切换，回退操作
 * @param className 新的Fragment类名，全类名
 * @param callbackName 回调名称，通过该方法参数将回调传给新的 Fragment
 * @param tag 新的 Fragment 的标签名称
 * @param targetViewData 需要使用的参数，通过该参数传递当前新的 Fragment 需要传递的参数
 * @param extra 临时参数
 * @return Fragment 返回创建的Fragment，可在外部缓存使用
 */
public fun goNextFragmentWithoutAnimation(context: Context?, fragmentManager: FragmentManager?, className: String?, tag: String?, callbackName: String?, targetViewData: Bundle?, extra: Bundle?): Fragment? {
    // Returns null and adds nothing when context, manager or class name is missing. instantiate
    // throws if the class can't be loaded.
    if (context != null && fragmentManager != null && !className.isNullOrBlank()) {
        val fragment = Fragment.instantiate(context, className)
        fragment.arguments = Bundle().apply {
            putBundle("View_Data", targetViewData)
            putBundle("Extra_Data", extra)
            putString("Callback_Name", callbackName)
        }
        // Added over the whole content view with no back stack entry. commitAllowingStateLoss lets
        // this run after state is saved, but the add can be lost on restore.
        fragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, tag)
            .commitAllowingStateLoss()
        // The commit is asynchronous, so the fragment isn't attached yet when returned.
        return fragment
    }
    return null
}

/**
 * 在没有动画的情况下跳转指定Fragment
 * @param context 上下文
 * @param fragmentManager FragmentManager，进行页面切换，回退操作
 * @param fragment 新的Fragment
 * @param tag 新的 Fragment 的标签名称
 * @return Fragment 返回创建的Fragment，可在外部缓存使用
 */
public fun goNextFragmentWithoutAnimation(context: Context?, fragmentManager: FragmentManager?, fragment: Fragment?, tag: String?): Fragment? {
    if (context != null && fragmentManager != null && fragment != null) {
        fragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, tag)
            .commitAllowingStateLoss()
        return fragment
    }
    return null
}

/**
 * 移除指定Fragment
 * @param fragmentManager FragmentManager，进行页面切换，回退操作
 * @param targetFragment 需要移除的 Fragment
 */
public fun removeTripPayFragment(fragmentManager: FragmentManager?, targetFragment: Fragment?) {
    if (targetFragment == null) return
    if (fragmentManager != null) {
        val tag = targetFragment.tag
        // Popping by tag only matches a back stack entry whose name equals the tag. Any failure
        // here is ignored and removal is still attempted.
        try {
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment != null) {
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (ex: java.lang.Exception) {
        }
        // executePendingTransactions applies the removal at once, so a fragment still found by the
        // tag is another instance using that tag.
        try {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(targetFragment)
            transaction.commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
            val otherTaggedFragment = fragmentManager.findFragmentByTag(tag)
            if (otherTaggedFragment != null) {
                fragmentManager.beginTransaction()
                    .remove(otherTaggedFragment)
                    .commitAllowingStateLoss()
                fragmentManager.executePendingTransactions()
            }
        } catch (ex: java.lang.Exception) {
        }
    }
}
