/*
 * Holds string keys for Activity and Fragment data, a callback name, and the SDK platform, version
 * and network log tag. The nested classes only group constants under companion objects.
 */
package trip.pay.sdk.constant

class TripPayConstant {
    //activity
    class ActivityDataKey {
        companion object {
            /**
             * CALLBACK_NAME, EXTRA_DATA and VIEW_DATA equal the FragmentDataKey values, so a
             * Bundle filled with either set reads the same with the other.
             */
            const val CALLBACK_NAME = "Callback_Name"

            /**
             * activity extra 传递
             */
            const val EXTRA_DATA = "Extra_Data"

            const val FRAGMENT_CLASS_NAME = "Fragment_Class_Name"

            /**
             * 是否可以用返回键返回
             */
            const val IS_KEYBACKABLE = "is_keybackable"

            const val VIEW_DATA = "View_Data"

            /**
             * 是否支持无转场
             */
            const val WITHOUT_ANIMATION = "without_animation"


            /**
             * This key is lower-case, and Bundle lookups are case-sensitive.
             */
            const val SENDER_RESULT_MODEL = "sender_result_model";
        }
    }

    //fragment
    class FragmentDataKey {
        companion object {
            /**
             * view层初始化用json
             */
            const val VIEW_DATA = "View_Data";

            /**
             * 页面交互数据
             */
            const val EXTRA_DATA = "Extra_Data";

            /**
             * 回调方法名称
             */
            const val CALLBACK_NAME = "Callback_Name";
        }

    }

    class TripPayCallbackName {
        companion object {
            const val TREEDS_CALLBACK = "treedsCallback"
        }
    }

    companion object {
        /**
         * These are const vals inlined into callers, so changing them needs callers rebuilt.
         */
        const val platform: String = "android";
        const val version: String = "2.0";
        const val tag_network = "trippay_network";//网络请求log打印
    }

}
