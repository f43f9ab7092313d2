package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of saveUserInfo (real-name info): only its head (code, message) is read.
 */
public class SaveUserInfoServiceResponseType extends PayHttpBaseResponse {
}
