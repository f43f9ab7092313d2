/*
 * Sign reply on top of BaseResult; signResult stays a string, and data is null when the reply
 * omits it.
 */
package com.lantalio.faceverify.data.res;

import java.io.Serializable;

/**
 * Reply of signFaceAgreement.
 */
public class SignAgreementResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public ResultData data;

    public static class ResultData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String signResult;
    }
}
