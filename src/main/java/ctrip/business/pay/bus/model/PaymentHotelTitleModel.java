package ctrip.business.pay.bus.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.ViewModel;

/**
 * PaymentHotelTitleModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentHotelTitleModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    public String checkin = "";
    public String checkout = "";
    public String night = "";
    public String room = "";

    /** Shown only with all of check-in, check-out, nights and rooms given. */
    public boolean isValid() {
        return notBlank(checkin) && notBlank(checkout) && notBlank(night) && notBlank(room);
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("checkin", checkin)
                .add("checkout", checkout)
                .add("night", night)
                .add("room", room)
                .toString();
    }
}
