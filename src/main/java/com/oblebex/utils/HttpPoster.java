package com.oblebex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.u;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;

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

    public static String postRequest(String url, y body) {

        u.a_2 builder = new u.a_2();
        builder.z = okhttp3.internal.c_2.a("timeout", TimeUnit.MILLISECONDS);
        builder.A = okhttp3.internal.c_2.a("timeout", TimeUnit.MILLISECONDS);
        u client = builder.a();
        x request = new x.a_2().a(url).a("POST", body).a();

        try {
            w call = w.a(client, request, false);
            return call.a().g.d();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
