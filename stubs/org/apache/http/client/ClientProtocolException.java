// Stand-in for org.apache.http.client.ClientProtocolException of Android's legacy Apache HTTP
// platform library (org.apache.http.legacy), which Robolectric's android-all does not carry.
package org.apache.http.client;

import java.io.IOException;

/** An error in the HTTP protocol. */
public class ClientProtocolException extends IOException {
    public ClientProtocolException() {
    }

    public ClientProtocolException(String message) {
        super(message);
    }

    public ClientProtocolException(Throwable cause) {
        super(cause);
    }

    public ClientProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
