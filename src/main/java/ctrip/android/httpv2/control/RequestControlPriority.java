/*
 * Defines five fixed request priority levels, from VERY_LOW (0) to VERY_HIGH (4). The private
 * constructor makes these the only instances, and CTNetworkControlWrapper.compareTo ranks larger
 * values first.
 */
package ctrip.android.httpv2.control;

public class RequestControlPriority {

    public final static RequestControlPriority VERY_HIGH = new RequestControlPriority(4);
    public final static RequestControlPriority HIGH = new RequestControlPriority(3);
    public final static RequestControlPriority NORMAL = new RequestControlPriority(2);
    public final static RequestControlPriority LOW = new RequestControlPriority(1);
    public final static RequestControlPriority VERY_LOW = new RequestControlPriority(0);

    private final int value;

    private RequestControlPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
