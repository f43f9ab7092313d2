/*
 * Business types as integer codes, reached through getValue. Because the IEnum setter is public, a
 * constant's code can be changed while the app runs.
 */
package ctrip.android.pay.foundation.server.enumModel;

import ctrip.business.enumclass.IEnum;

public enum BasicBusinessTypeEnum implements IEnum {
    /**
     * NULL and Global both hold 0, so a value of 0 alone cannot tell them apart.
     */
    NULL(0), Global(0), Flight(1), Hotel(3), Train(4),TrainInternational(41),MarketTrain(42), Vacation(5) ,insurance(51), District(6), Ticket(7), LocalActivity(71),Car(8), Package(9), Tour(10), Group(11),
    SSH(12),SHX(121),Liner(13),Bus(14),AirportBus(141),PackageInternational(15),
    SECKill(18),HH(19),packageInternationalSDP(151),
    FlightInland(101),FlightInternational(102),
    HotelInland(301), HotelInternational(302), HotelXH(303),
    Wallet(888),
    TourLocal(1001),TourGroup(1002),
    TravelTicket(2001),LYSC(2002), CrowdFunding(2003),
    SelectedMerchant(3001),
    Golf(4001),NewGolf(4002),
    WirelessDistFlight(181),WirelessDistHotel(182),WirelessDistGroup(183),WirelessDistTicket(184),
    TravelShopping(5001), TravelRetail(1003),TravelShoppingCrossBorder(5002),
    WirelessTest(9999),
    NewRouteTest(10620);

    private int value;

    BasicBusinessTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
