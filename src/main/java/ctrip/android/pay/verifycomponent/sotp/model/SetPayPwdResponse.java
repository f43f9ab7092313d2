/*
 * Response of the set-password call; it adds no fields to its adapter base response.
 */
package ctrip.android.pay.verifycomponent.sotp.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseAdapterResponse;

/**
 * Answer of sendSetPwdServer.
 */
public class SetPayPwdResponse extends PayHttpBaseAdapterResponse {
    private static final long serialVersionUID = 1L;
}
