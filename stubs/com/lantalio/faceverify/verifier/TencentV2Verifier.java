package com.lantalio.faceverify.verifier;

import com.lantalio.faceverify.data.info.VerifyInfo;

/**
 * Stand-in for the Tencent cloud face V2 (tx_face_p) verifier; see StandInVerifier.
 */
public class TencentV2Verifier extends StandInVerifier {

    public TencentV2Verifier(VerifyInfo verifyInfo) {
        super(verifyInfo);
    }
}
