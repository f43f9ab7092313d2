/*
 * Names the numeric error codes a server can return; getEnumByValue turns a code into its
 * constant, and a constant's value can be replaced through setValue.
 */
package ctrip.business;

import ctrip.business.enumclass.IEnum;

import java.util.EnumSet;
import java.util.Iterator;

public enum ErrorCodeFromServerEnum implements IEnum
{
    NULL(0),
    FlightDetailRoundTripCanNotOrderError(30201),
    FlightDetailAndDeliveryCheckSoldOutError(30001),
    FlightDetailAndReturnSoldOutError(30208),
    IntFlightDeliveryTimeOutError(30801),
    FlightCreateOrderErrorNeedRefreshList(0x186a1),
    FlightCreateOrderErrorNeedRefreshMiddle(0x186a2),
    FlightCreateOrderBindedHotelErrorNeedRefreshMiddle(0x186a3),
    BUServerError(-1);
    
    /**
     * Set from the constructor argument but not final, so setValue can change it later.
     */
    private int value;
    
    private ErrorCodeFromServerEnum(int value)
    {
        this.value = value;
    }

    /**
     * Scans every constant in declaration order and returns the first whose current value matches,
     * so 30201 gives FlightDetailRoundTripCanNotOrderError and 0 gives NULL.
     */
    public static ErrorCodeFromServerEnum getEnumByValue(int value)
    {
        for(Iterator iterator = EnumSet.allOf(ErrorCodeFromServerEnum.class).iterator(); iterator.hasNext();)
        {
            ErrorCodeFromServerEnum errorCode = (ErrorCodeFromServerEnum)iterator.next();
            if(errorCode.getValue() == value)
                return errorCode;
        }

        // Unknown codes are reported as BUServerError carrying the server's value
        BUServerError.setValue(value);
        return BUServerError;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    /**
     * Joins value and name with no separator, so NULL prints as 0NULL.
     */
    public String toString()
    {
        return (new StringBuilder()).append(value).append(name()).toString();
    }
}
