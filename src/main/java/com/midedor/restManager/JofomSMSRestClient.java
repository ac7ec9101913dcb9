package com.midedor.restManager;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midedor.config.configuration;

/**
 * Client of the SMS verification service; used before the user has a token.
 */
public class JofomSMSRestClient {

    public static void post(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        JofomRestClient.client.post(context, configuration.SMS_URL + url, params, responseHandler);
    }
}
