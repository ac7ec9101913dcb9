/*
 * Wraps one static AsyncHttpClient for GET, POST and PUT under configuration.API_URL. The client
 * is package-visible because the public and SMS clients send through it too, so one cancelRequest
 * per Context reaches requests from all three. The header array is built again for each call
 * rather than held in a field.
 */
package com.midedor.restManager;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midedor.config.configuration;
import com.midedor.helper.Pref;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;

/**
 * Client of the main REST server. Every request carries the stored "token" so the server knows
 * the user, and is tagged with its Context so that cancelRequest(context) can drop it.
 */
public class JofomRestClient {

    public static final String TOKEN_HEADER = "X-Token";

    static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Read from the preferences at every call, so a token saved after verification goes out with
     * the very next request.
     */
    private static Header[] headers(Context context) {
        return new Header[] { new BasicHeader(TOKEN_HEADER, Pref.getMyStringPref(context, "token")) };
    }

    public static void get(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        client.get(context, configuration.API_URL + url, headers(context), params, responseHandler);
    }

    public static void post(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        // The null is the content type, which leaves the library to take it from the params.
        client.post(context, configuration.API_URL + url, headers(context), params, null, responseHandler);
    }

    public static void put(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler) {
        try {
            // This PUT overload takes an entity rather than params, so the params are encoded
            // first. If that encoding throws, nothing is sent and the handler gets no callback.
            client.put(context, configuration.API_URL + url, headers(context), params == null ? null : params.getEntity(responseHandler), null, responseHandler);
        } catch (IOException e) {
            Log.e("JofomRestClient", "Cannot build the request body", e);
        }
    }

    public static void cancelRequest(Context context) {
        // The true lets requests that are already running be interrupted, not only the queued
        // ones.
        client.cancelRequests(context, true);
    }
}
