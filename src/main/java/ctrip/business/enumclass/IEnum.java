package ctrip.business.enumclass;

/** An enum sent over the wire as its int value. */
public interface IEnum {
    int getValue();

    void setValue(int value);
}
