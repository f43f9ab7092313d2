package ctrip.android.pay.business.bankcard.ivew

/**
 * Base of the bank-card pages' view contracts that presenters talk to.
 */
interface IView
