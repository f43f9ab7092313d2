package ctrip.android.pay.business.http.model;

import ctrip.android.pay.http.model.PaymentListSearchResponse;

/**
 * The 102 payment-list answer as the middle-platform entry reads it: the list's extend items
 * (paylink) and the front-end gray release the server chose.
 */
public class NewPaymentListSearchResponse extends PaymentListSearchResponse {
    public VersionAbDto versionAbDto;

    public static class VersionAbDto {
        public String frontGrayTag;
        public String frontGrayVersion;
    }
}
