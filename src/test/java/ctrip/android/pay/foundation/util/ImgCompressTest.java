package ctrip.android.pay.foundation.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Face images are compressed before they are sent; a string that is not an image comes back as it
 * was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgCompressTest {

    @Test
    public void textThatIsNotBase64ComesBackUnchanged() {
        assertEquals("abcde", ImgCompress.getInstance().compress("abcde", 100, 100));
    }
}
