/*
 * Runs EmvCardParser over an in-memory IProvider that answers APDU commands the way a card would,
 * then checks the field map readEmvCard returns. The provider answers a SELECT of the payment
 * directory with an application list, and READ RECORD for records 1 and 2; any other command gets
 * an error status. The second test drops the application id from the directory answer, which
 * leaves the parser with no application to read records from.
 */
package ctrip.android.pay.view.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import ctrip.android.pay.view.nfc.util.TransactionUtils;

/**
 * The NFC card reader (H5 NFC jobs) over a card answering the EMV commands it sends.
 */
public class EmvCardParserTest {

    /**
     * Returned under tag 4F in the directory answer when withAid is true.
     */
    private static final String AID = "A000000333010101";

    /** A card: PPSE lists the AID and label; record 1 holds track 2, record 2 the holder name. */
    private static IProvider card(final boolean withAid) {
        return command -> {
            // 0xA4 is the SELECT instruction; the data starts after the 5-byte header of CLA, INS,
            // P1, P2 and Lc.
            if (command[1] == (byte) 0xA4) {
                byte[] data = Arrays.copyOfRange(command, 5, command.length);
                if (Arrays.equals(data, "2PAY.SYS.DDF01".getBytes())) {
                    String label = TransactionUtils.toHex("UNIONPAY".getBytes());
                    return TransactionUtils.fromString((withAid ? "4F08" + AID : "") + "5008" + label + "9000");
                }
                // Any other SELECT, such as the application itself, gets an empty template with
                // the 9000 success status.
                return TransactionUtils.fromString("6F009000");
            }
            // 0xB2 is READ RECORD, and P1 (command[2]) is the record number.
            if (command[1] == (byte) 0xB2 && command[2] == 1) {
                return TransactionUtils.fromString("700E570C6222021234567890D25121019000");
            }
            if (command[1] == (byte) 0xB2 && command[2] == 2) {
                return TransactionUtils.fromString("70075F2004" + TransactionUtils.toHex("ZHAO".getBytes()) + "9000");
            }
            // Every other command gets the 6A82 not-found status, so the parser must not depend on
            // any further reads.
            return TransactionUtils.fromString("6A82");
        };
    }

    @Test
    public void readsCardNumberExpiryAndHolderFromTheCard() throws Exception {
        HashMap<String, String> fields = new EmvCardParser(card(true)).readEmvCard();

        assertEquals("6222021234567890", fields.get("cardNumber"));
        assertEquals("2512", fields.get("expireDate"));
        assertEquals("ZHAO", fields.get("holderName"));
        // The label is kept under its raw tag name "50", beside the named fields.
        assertEquals("UNIONPAY", fields.get("50"));
    }

    @Test
    public void withoutAnApplicationIdNoRecordIsRead() throws Exception {
        HashMap<String, String> fields = new EmvCardParser(card(false)).readEmvCard();

        assertEquals("UNIONPAY", fields.get("50"));
        assertFalse(fields.containsKey("cardNumber"));
    }
}
