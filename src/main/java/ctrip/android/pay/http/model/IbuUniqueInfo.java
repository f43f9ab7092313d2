/*
 * Serializable type with no fields; only its serial version ID is fixed.
 */
package ctrip.android.pay.http.model;

import java.io.Serializable;

public class IbuUniqueInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
