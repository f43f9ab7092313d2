package com.lantalio.faceverify.verifier;

import com.lantalio.faceverify.data.info.VerifyInfo;

/**
 * Stand-in for the Tencent cloud face (tx_face) verifier; see StandInVerifier.
 */
public class TencentVerifier extends StandInVerifier {

    public TencentVerifier(VerifyInfo verifyInfo) {
        super(verifyInfo);
    }
}
