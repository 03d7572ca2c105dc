/*
 * Sends a blocking POST with OkHttp and returns the response body as text, so it must be called
 * off the main thread.
 */
package com.oblebex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * - This class generates the HTTP POST request to be sent to the server
 * - It uses the OkHttp library to send data to the server
 */
public final class HttpPoster {

    /**
     * - Generate the POST request via OkHttp
     *
     * @param url - server API url
     * @param body - request body
     * @return - returns response string, or an empty string on error
     */

    public static String postRequest(String url, RequestBody body) {

        // A new client is built per call with 60-second read and write timeouts; the connect
        // timeout stays at OkHttp's default.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        Request request = new Request.Builder().url(url).method("POST", body).build();

        try {
            Call call = client.newCall(request);
            return call.execute().body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a network error or a missing body, is logged and turned into an
        // empty string, so callers cannot tell it from an empty reply.
        return "";
    }
}
