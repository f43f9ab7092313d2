package ctrip.android.pay.verifycomponent.sotp.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The verify component's SMS code response: a copy keeps what the service answered.
 */
public class PaySendVerifyCodeResponseTest {

    @Test
    public void copyKeepsTheAnswer() {
        PaySendVerifyCodeResponse response = new PaySendVerifyCodeResponse();
        response.rc = 1;
        response.rmsg = "sent";
        PaySendVerifyCodeResponse copy = response.clone();
        assertEquals(1, copy.rc);
        assertEquals("sent", copy.rmsg);
    }
}
