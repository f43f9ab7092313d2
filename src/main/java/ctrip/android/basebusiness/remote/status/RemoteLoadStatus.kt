package ctrip.android.basebusiness.remote.status

/** Steps of a remote bundle load, in order; it ends in SUCCESS or FAILED. */
enum class RemoteLoadStatus {
    STATUS_IDLE, STATUS_DOWNLOADING, STATUS_UNZIP, STATUS_INSTALL, STATUS_SUCCESS, STATUS_FAILED
}
