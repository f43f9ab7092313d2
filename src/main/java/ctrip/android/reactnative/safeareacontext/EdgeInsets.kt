/*
 * Immutable insets of the four edges as Floats, compared by value.
 */
package ctrip.android.reactnative.safeareacontext

public data class EdgeInsets(
        public val top: Float, public val right: Float, public val bottom: Float, public val left: Float
);
