/*
 * Wraps one piece of choice text; as a data class, it compares only that text.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.business.ViewModel

data class ChoiceViewModel(
        var text: CharSequence
) : ViewModel()
