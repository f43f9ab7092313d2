/*
 * Marker interface that extends the AndroidX LifecycleObserver and adds no members of its own.
 */
package ctrip.android.pay.foundation.base

import androidx.lifecycle.LifecycleObserver

interface PayLifecycleObserver : LifecycleObserver
