/*
 * Holds a password, a face registration token and touch pay data. Its toString masks the password,
 * and its clone returns null when cloning fails.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PassportInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PassportInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String faceRegToken = "";
    public String password = "";
    /**
     * Starts null, so code that reads it must check first.
     */
    public TouchPayInfoModel touchPayInfoModel;

    @Override
    public String toString() {
        // A non-empty password, for example "abc", is logged as "******"; a null or empty password
        // passes through unchanged. faceRegToken is printed as is.
        return MoreObjects.toStringHelper(this)
                .add("faceRegToken", faceRegToken)
                .add("password", password == null || password.isEmpty() ? password : "******")
                .add("touchPayInfoModel", touchPayInfoModel)
                .toString();
    }

    /**
     * Returns the superclass clone cast to this type. If cloning is refused, it prints the stack
     * trace and returns null, so callers must check the result.
     */
    @Override
    public PassportInformationModel clone() {
        try {
            return (PassportInformationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
