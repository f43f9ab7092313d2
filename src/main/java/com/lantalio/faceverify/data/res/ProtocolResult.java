/*
 * Holds the agreement query reply on top of BaseResult: ResultData carries the token, flow and
 * channel choices, nested channel parameters, display texts and agreement links. Flags arrive as
 * strings, and two helpers turn them into booleans.
 */
package com.lantalio.faceverify.data.res;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of queryFaceAgreement: the channel to verify with and the consent dialog's content.
 */
public class ProtocolResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public ResultData data;

    public static class ResultData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String token;
        public String type;
        public String flowType;
        public String checkChannel;
        public String needSignProtocol;
        public String hideTips;
        public String needCheck;
        public String faceToken;
        public String faceData;
        /**
         * Channel parameters arrive as a nested object, not a string.
         */
        public TencentParam faceResp;
        public boolean closeVertical;
        public String collectTip;
        public String authDesc;
        public String authTag;
        public String downgradeText;
        public String maskIdName;
        public String maskIdCode;
        public String btnText;
        /** "1" asks for the consent dialog with its buttons; anything else shows a countdown. */
        public String showAuthTip;
        public List<ProtocolInfo> protocolInfoList;

        /**
         * Accepts "true" in any letter case or "1"; null, "0", "yes" and any other text give
         * false.
         */
        public boolean needSignProtocol() {
            return "true".equalsIgnoreCase(needSignProtocol) || "1".equals(needSignProtocol);
        }

        /**
         * Null is handled because both checks call equals on the literal; for example "TRUE" gives
         * true, "2" gives false.
         */
        public boolean shouldShowAuthTip() {
            return "1".equals(showAuthTip) || "true".equalsIgnoreCase(showAuthTip);
        }
    }

    /**
     * One agreement link: the title shown and its URL.
     */
    public static class ProtocolInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String url;
    }
}
