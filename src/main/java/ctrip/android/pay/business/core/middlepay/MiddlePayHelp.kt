package ctrip.android.pay.business.core.middlepay

/**
 * File-private, so no other file can refer to this action name.
 */
private const val DISMISS_LOADING_ACTION = "finance-pay-nativeDismissLoading"
