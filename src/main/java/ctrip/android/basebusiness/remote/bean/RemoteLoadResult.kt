package ctrip.android.basebusiness.remote.bean

/** Outcome of a remote bundle load. */
enum class RemoteLoadResult {
    RESULT_SUCCESS, RESULT_FAILED
}
