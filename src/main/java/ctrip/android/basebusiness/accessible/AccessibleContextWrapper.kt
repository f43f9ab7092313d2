/*
 * Marker wrapper that identifies contexts created by getAccessibleContext.
 */
package ctrip.android.basebusiness.accessible

import android.content.Context
import android.content.MutableContextWrapper

class AccessibleContextWrapper(baseContext: Context) : MutableContextWrapper(baseContext) {
}
