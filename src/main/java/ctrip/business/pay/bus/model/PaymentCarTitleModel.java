package ctrip.business.pay.bus.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.ViewModel;

/**
 * PaymentCarTitleModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PaymentCarTitleModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    public String carmodel = "";
    public String recaraddress = "";
    public String recartime = "";
    public String takecaraddress = "";
    public String takecartime = "";
    public String useduration = "";

    /** Shown only with the car model, the duration and both pick-up and return time and place given. */
    public boolean isValid() {
        return notBlank(carmodel) && notBlank(useduration) && notBlank(takecaraddress) && notBlank(takecartime)
                && notBlank(recaraddress) && notBlank(recartime);
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("carmodel", carmodel)
                .add("recaraddress", recaraddress)
                .add("recartime", recartime)
                .add("takecaraddress", takecaraddress)
                .add("takecartime", takecartime)
                .add("useduration", useduration)
                .toString();
    }
}
