package ctrip.business.comm;

/** A built SOTP request frame: the bytes to write and how the server should treat the data. */
public class RequestDataBean {
    public byte[] totelData;
    public int dataHandleType;
}
