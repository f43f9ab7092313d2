/*
 * Sends a JSON body by HTTPS POST and returns the reply text. sendPostRequest writes the body,
 * then reads the status. When a response is wanted and the status is 200, it reads the whole
 * stream through getResponseString. Once the body has been written, the connection is disconnected
 * on every path.
 */
package com.ctrip.infosec.firewall.v2.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    public static String sendPostRequest(String url,String postDataJson,boolean isNeedResponse) throws Exception {

        // The cast means a plain http URL fails with ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        // Connect and read timeouts of 5000 ms each bound how long a fetch can hang.
        conn.setConnectTimeout(5000);

        conn.setReadTimeout(5000);

        conn.setDoInput(true);

        conn.setDoOutput(true);

        conn.setRequestMethod("POST");

        conn.setUseCaches(false);

        conn.setRequestProperty("Content-Type", "application/json");

        PrintWriter printWriter =new PrintWriter(conn.getOutputStream());

        printWriter.print(postDataJson);

        printWriter.flush();

        // The body is written in full before getResponseCode sends the request and waits for the
        // status.
        printWriter.close();

        try {
        int responseCode = conn.getResponseCode();

        // A non-200 status, a caller that wants no response, or an empty body all end in null.
        if(isNeedResponse && 200 == responseCode){

            InputStream inputStream = conn.getInputStream();
            String response;
            try {
                response = getResponseString(inputStream);
            } finally {
                inputStream.close();
            }

            if(response != null && !"".equals(response)){
                return  response;
            }
        }
        } finally {
            conn.disconnect();
        }
        return null;
    }

    /**
     * Reads the stream in 1024-byte chunks until the end. An IOException partway through keeps the
     * bytes read so far. The bytes are decoded with the platform default charset.
     */
    private static String getResponseString(InputStream inputStream){
        String responseStr = "";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len = 0;
        byte []buffer = new byte[1024];
        try {
            while( (len = inputStream.read(buffer)) != -1 ){
                outputStream.write(buffer,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        responseStr = new String(outputStream.toByteArray());
        return responseStr;
    }

}
