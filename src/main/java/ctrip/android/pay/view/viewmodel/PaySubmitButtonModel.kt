/*
 * Immutable data class carrying the values for the payment submit button: the amount and currency,
 * the selected pay type, card, installment, take-spend and guarantee flags, and an optional
 * description.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.business.ViewModel

data class PaySubmitButtonModel(
    val amount: Long,
    val currency: String,
    val selectPayType: Int,
    val isNewCard: Boolean,
    val isFlashCard: Boolean,
    val isCardInstallment: Boolean,
    val canActivateWithTakeSpend: Boolean,
    val isTakeSpendNemo: Boolean,
    val takeSpendStageCount: Int,
    val isGurantee: Boolean,
    val buttonDesc: String?
) : ViewModel()
