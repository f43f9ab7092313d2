package ctrip.android.httpv2;

/** The SOA gateway answered with an ACK other than success; responseStatus holds its errors. */
public class SOAACKException extends RuntimeException {
    public CTSOAReponseBean responseStatus;

    public SOAACKException(String message, CTSOAReponseBean responseStatus) {
        super(message);
        this.responseStatus = responseStatus;
    }
}
