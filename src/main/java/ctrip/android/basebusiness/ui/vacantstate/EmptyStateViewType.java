package ctrip.android.basebusiness.ui.vacantstate;

/** What an empty page shows: nothing found, no orders yet, or a load error. */
public enum EmptyStateViewType {
    NO_RESULT, NO_ORDER, ERROR, NO_NETWORK
}
