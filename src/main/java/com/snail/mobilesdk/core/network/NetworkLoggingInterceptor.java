/*
 * Logs each request's URL and headers at verbose level before passing it down the chain. It then
 * logs the response's URL, elapsed time, status code and headers, and returns the response
 * unchanged.
 */
package com.snail.mobilesdk.core.network;

import com.snail.mobilesdk.core.log.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network request logger.
 */
public class NetworkLoggingInterceptor implements Interceptor {

    private static final String TAG = "NetworkLoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        StringBuilder sb = new StringBuilder();

        sb.append("Sending request ")
          .append(request.url())
          .append("\n");

        sb.append(request.headers());

        LogUtil.v(TAG, sb.toString());

        // The timing spans only chain.proceed, which returns once headers arrive, so body transfer
        // time is not included.
        long startTime = System.currentTimeMillis();

        Response response = chain.proceed(request);

        long endTime = System.currentTimeMillis();

        // Resets the builder so it can be reused for the response message.
        sb.setLength(0);

        sb.append("Received response for ")
          .append(response.request().url())
          .append(" in ")
          .append(endTime - startTime)
          .append("ms")
          .append(". Code ")
          .append(response.code())
          .append("\n");

        sb.append(response.headers());

        LogUtil.v(TAG, sb.toString());

        return response;
    }
}
