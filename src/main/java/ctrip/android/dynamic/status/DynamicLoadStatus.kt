/*
 * Lists the states a dynamic load can report, grouped by phase: idle, newest-version check,
 * download, load and check, with success and failure outcomes.
 */
package ctrip.android.dynamic.status

import ctrip.foundation.ProguardKeep

@ProguardKeep
enum class DynamicLoadStatus {
    STATUS_IDLE,

    STATUS_CHECKING_NEWEST_VERSION,
    STATUS_CHECK_NEWEST_VERSION_FINISH,


    STATUS_DOWNLOADING,
    STATUS_DOWNLOAD_SUCCESS,
    STATUS_DOWNLOAD_FAILED,

    STATUS_LOADING,
    STATUS_LOAD_SUCCESS,
    STATUS_LOAD_FAILED,

    STATUS_CHECK_SUCCESS,
    STATUS_CHECK_FAILED,
}
