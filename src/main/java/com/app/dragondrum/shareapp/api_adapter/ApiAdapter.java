/*
 * Sends HTTP requests by packing a RequestParams object into an Intent and starting
 * HttpAdapterService through the application context. Each call fixes the API server type, the URL
 * path, the method and the Content-Type header, and adds a routing pair: the receiverId given at
 * construction and a per-call requestCode. A result class tells the service what to build from the
 * reply. Subclasses build a parameter map and call one of these methods.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.content.Context;
import android.content.Intent;

import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.gson.Gson;

import java.util.Map;

public class ApiAdapter {
    private String receiverId;
    private Context activity;
    private application_variable appContext;

    public ApiAdapter(Context activity, String receiverId) {
        // The cast throws ClassCastException unless the application object is an
        // application_variable, so every adapter must be built from a context of this app.
        appContext = (application_variable) activity.getApplicationContext();
        this.activity = activity;
        this.receiverId = receiverId;
    }

    public final void post(String queryString, Integer requestCode, Map<String, Object> requestParams) {
        // Passes a null result class, so the request carries no type to build from the reply.
        this.postJson(queryString, requestCode, requestParams, null);
    }

    /**
     * Sends a GET with no body. Each key of requestParams is a placeholder token in queryString,
     * and its value is set as the replacement map for the service to substitute.
     */
    public final void get2(String queryString, Integer requestCode, Map<String, String> requestParams, Class returnType) {
        Intent args = new Intent(activity, HttpAdapterService.class);

        RequestParams params = new RequestParams();
        params.setRequest_server_type(APIServerType.API_SERVER);
        params.setRequest_url(queryString);
        params.getRequest_properties().put("Content-Type", "application/json");
        params.setRequest_method(HttpRequestMethod.GET);
        params.setRequest_relpace_path(requestParams);
        params.setResult_route_receiver_id(receiverId);
        params.setResult_route(requestCode);
        params.setResult_class(returnType);
        args.putExtra("RequestParams", params);

        // Started through the application context rather than the activity, while the activity is
        // only used to build the Intent.
        appContext.startService(args);
    }

    public final void postJson(String queryString, Integer requestCode, Map<String, Object> requestParams, Class returnType) {
        Intent args = new Intent(activity, HttpAdapterService.class);
        String json = null;

        // A null or empty map leaves the body null, so the POST goes out with no JSON.
        if (requestParams != null && requestParams.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(requestParams);
        }

        // The eight-argument constructor also sets the Content-Type header.
        args.putExtra("RequestParams", new RequestParams(APIServerType.API_SERVER, queryString, "application/json", HttpRequestMethod.POST, json, receiverId, requestCode, returnType));

        this.appContext.startService(args);
    }

    public final void postWithToken(String queryString, Integer requestCode, Map<String, Object> requestParams, Class returnType) {
        Intent args = new Intent(activity, HttpAdapterService.class);
        String json = null;

        // requestParams must not be null here, because size() is called on it directly. An empty
        // map still leaves the body null.
        if (requestParams.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(requestParams);
        }

        RequestParams params = new RequestParams(APIServerType.API_SERVER, queryString, "application/json", HttpRequestMethod.POST, json, receiverId, requestCode, returnType);
        // This flag is the only difference from the request postJson builds.
        params.setGet_token(true);
        args.putExtra("RequestParams", params);

        this.appContext.startService(args);
    }
}
