/*
 * Lists why a SOTP task can fail. Each constant has a fixed int code from 0 for NO_FAIL to 13,
 * returned by getValue. The codes follow declaration order.
 */
package ctrip.business.comm;

/** Why a SOTP task failed; NO_FAIL when it did not. */
public enum TaskFailEnum {
    NO_FAIL(0), GET_IP_FAIL(1), GET_CONNECTION_FAIL(2), CONNECTION_FAIL(3), SERIALIZE_REQUEST_FAIL(4),
    BUILD_REQUEST_DATA_FAIL(5), SEND_DATA_FAIL(6), RECEIVE_LENGTH_FAIL(7), RECEIVE_BODY_FAIL(8),
    BUILD_RESPONSE_DATA_FAIL(9), SERIALIZE_RESPONSE_FAIL(10), TIMEOUT_FAIL(11), DISCONNECT_FAIL(12), EXCEPTION_DISCONNECT(13);

    private final int value;

    TaskFailEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
