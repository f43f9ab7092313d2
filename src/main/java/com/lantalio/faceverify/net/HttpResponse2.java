/*
 * Adds an integer status code to HttpResult for postForResponse.
 */
package com.lantalio.faceverify.net;

public class HttpResponse2 extends HttpResult {
    public int statusCode;
}
