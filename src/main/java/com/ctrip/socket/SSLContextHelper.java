/*
 * Registers a business with the singleton manager, using an SSLContext from
 * SSLContextProvider.createDefaultSSLContext.
 */
package com.ctrip.socket;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SSLContextHelper {
    public static void setDefaultSSLContext(String bizType) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContextProvider.createDefaultSSLContext();
        } catch (NoSuchAlgorithmException e) {
            System.err.println("[Wrap] setDefaultSSLContext: NoSuchAlgorithmException : " + e.getMessage());
        } catch (KeyManagementException e) {
            System.err.println("[Wrap] setDefaultSSLContext: KeyManagementException : " + e.getMessage());
        }
        // Either exception is only printed, so the business is still added, with a null context.
        // Its plain sockets work, while its secure connects fail in createSocket and reach native
        // code as connect code -100.
        CxxCommunicationManager.getInstance()
                .addBusiness(new BusinessConfig.Builder()
                        .setBizType(bizType)
                        .setSSLContext(sslContext)
                        .build());
    }
}
