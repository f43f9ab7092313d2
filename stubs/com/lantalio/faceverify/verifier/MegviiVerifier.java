package com.lantalio.faceverify.verifier;

import com.lantalio.faceverify.data.info.VerifyInfo;

/**
 * Stand-in for the Megvii FaceID liveness verifier; see StandInVerifier.
 */
public class MegviiVerifier extends StandInVerifier {

    public MegviiVerifier(VerifyInfo verifyInfo) {
        super(verifyInfo);
    }
}
