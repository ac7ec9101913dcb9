/*
 * Sends GET requests under configuration.PUBLIC_URL through the client it shares with
 * JofomRestClient, without the token header, so JofomRestClient.cancelRequest(context) cancels
 * these requests as well.
 */
package com.midedor.restManager;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midedor.config.configuration;

/**
 * Client of the public endpoints, which need no token.
 */
public class JofomPublicRestClient {

    public static void get(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        JofomRestClient.client.get(context, configuration.PUBLIC_URL + url, params, responseHandler);
    }
}
