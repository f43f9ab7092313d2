/*
 * Describes a login that merges a mobile account with a third-party account: two tokens, an access
 * code, how the merge is resolved and a context map. The builder accepts nullable inputs and
 * replaces each null with a fallback, so build always hands non-null values to the data class.
 */
package ctrip.android.loginbase.model.service.data

data class MergeAccountsLoginReq @JvmOverloads constructor(
    val accessCode: String,
    val mobileToken: String,
    val thirdToken: String,
    val mergeType: MergeType,
    val mergeSkipScene: MergeSkipScene = MergeSkipScene.THIRD,
    var context: Map<String, String> = mutableMapOf(),
) {

    /**
     * Each constant's type string equals its own name; for example, SKIP carries "SKIP".
     */
    enum class MergeType(val type: String) {
        MOBILE("MOBILE"),
        THIRD("THIRD"),
        SKIP("SKIP")
    }

    enum class MergeSkipScene(val scene: String) {
        MOBILE("MOBILE"),
        THIRD("THIRD")
    }

    class Builder {
        private var accessCode: String = ""
        private var mobileToken: String = ""
        private var thirdToken: String = ""
        /**
         * An unset merge type stays SKIP, but setMergeType(null) stores THIRD, so passing null and
         * skipping the call give different requests.
         */
        private var mergeType: MergeType = MergeType.SKIP
        private var mergeSkipScene: MergeSkipScene = MergeSkipScene.THIRD
        private var context: Map<String, String> = mutableMapOf()

        fun setAccessCode(accessCode: String?): Builder {
            this.accessCode = accessCode ?: ""
            return this
        }

        fun setMobileToken(mobileToken: String?): Builder {
            this.mobileToken = mobileToken ?: ""
            return this
        }

        fun setThirdToken(thirdToken: String?): Builder {
            this.thirdToken = thirdToken ?: ""
            return this
        }

        fun setMergeType(mergeType: MergeType?): Builder {
            this.mergeType = mergeType ?: MergeType.THIRD
            return this
        }

        fun setMergeSkipScene(mergeSkipScene: MergeSkipScene?): Builder {
            this.mergeSkipScene = mergeSkipScene ?: MergeSkipScene.THIRD
            return this
        }

        /**
         * A null map is replaced with a new empty mutable map, while a non-null one is stored as
         * given and not copied.
         */
        fun setContext(context: Map<String, String>?): Builder {
            this.context = context ?: mutableMapOf()
            return this
        }

        fun build(): MergeAccountsLoginReq {
            return MergeAccountsLoginReq(
                accessCode,
                mobileToken,
                thirdToken,
                mergeType,
                mergeSkipScene,
                context
            )
        }
    }
}
