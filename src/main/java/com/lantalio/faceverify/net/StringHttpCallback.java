/*
 * Parses a response by reading the whole input stream into responseBody and returning the
 * HttpResult itself, leaving the four hooks to subclasses.
 */
package com.lantalio.faceverify.net;

import com.lantalio.faceverify.config.ServerConfig;

public abstract class StringHttpCallback extends HttpCallback2 {

    @Override
    public Object parseResponse(HttpResult parseResult) {
        try {
            // readStream returns null on a null or unreadable stream rather than throwing, so
            // responseBody can be null here.
            parseResult.responseBody = readStream(parseResult.inputStream);
            String msg = "response_result = " + parseResult.responseBody;
            ServerConfig.getInstance().isTestEnv();
        } catch (Exception e) {
            throw new RuntimeException("failure");
        }
        return parseResult;
    }
}
