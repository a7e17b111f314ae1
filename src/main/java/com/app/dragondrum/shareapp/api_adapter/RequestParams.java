/*
 * Holds one HTTP request's description and how to route its result, and is Serializable so it can
 * travel as an Intent extra. The adapters fill it through the eight-argument constructor, or
 * through the no-argument constructor plus setters. The service side reads it back through the
 * getters. Every field must stay Serializable for the Intent extra to work.
 */
package com.app.dragondrum.shareapp.api_adapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestParams implements Serializable {
    private APIServerType request_server_type;
    private String request_url;
    /**
     * Created at construction, so getRequest_properties().put works even after the no-argument
     * constructor.
     */
    private Map<String, String> request_properties = new HashMap<>();
    private HttpRequestMethod request_method;
    private String request_body;
    /**
     * Has no setter call in the adapters shown, so it stays null unless set elsewhere.
     */
    private String request_upload_file_path;
    /**
     * Maps placeholder tokens in request_url to the values that replace them. get2 is the only
     * adapter method here that sets it, and it is null otherwise.
     */
    private Map<String, String> request_relpace_path;

    /**
     * Defaults to false, and postWithToken is the only adapter method shown that sets it to true.
     */
    private boolean get_token = false;

    private String result_route_receiver_id;
    private Integer result_route;
    /**
     * The class the reply should be built into. It is null for post and the contract action calls.
     */
    private Class result_class;

    /**
     * Leaves every field at its default, except the header map, which is already created.
     */
    public RequestParams() {
        super();
    }

    public RequestParams(APIServerType api_server_type,
                         String request_url,
                         String content_type,
                         HttpRequestMethod request_method,
                         String request_body,
                         String result_route_receiver_id,
                         Integer result_route,
                         Class result_class) {
        super();

        this.request_server_type = api_server_type;
        this.request_url = request_url;
        // The only header this constructor adds.
        this.request_properties.put("Content-Type", content_type);
        this.request_method = request_method;
        this.request_body = request_body;

        this.result_route_receiver_id = result_route_receiver_id;
        this.result_route = result_route;
        this.result_class = result_class;
    }

    public String getRequest_body() {
        return request_body;
    }

    public HttpRequestMethod getRequest_method() {
        return request_method;
    }

    public Map<String, String> getRequest_properties() {
        return request_properties;
    }

    public Map<String, String> getRequest_relpace_path() {
        return request_relpace_path;
    }

    public APIServerType getRequest_server_type() {
        return request_server_type;
    }

    public String getRequest_upload_file_path() {
        return request_upload_file_path;
    }

    public String getRequest_url() {
        return request_url;
    }

    public Class getResult_class() {
        return result_class;
    }

    public Integer getResult_route() {
        return result_route;
    }

    public String getResult_route_receiver_id() {
        return result_route_receiver_id;
    }

    public boolean isGet_token() {
        return get_token;
    }

    public void setGet_token(boolean get_token) {
        this.get_token = get_token;
    }

    public void setRequest_body(String request_body) {
        this.request_body = request_body;
    }

    public void setRequest_method(HttpRequestMethod request_method) {
        this.request_method = request_method;
    }

    /**
     * Replaces the whole map. Passing null would make any later put through getRequest_properties
     * throw.
     */
    public void setRequest_properties(Map<String, String> request_properties) {
        this.request_properties = request_properties;
    }

    public void setRequest_relpace_path(Map<String, String> request_relpace_path) {
        this.request_relpace_path = request_relpace_path;
    }

    public void setRequest_server_type(APIServerType request_server_type) {
        this.request_server_type = request_server_type;
    }

    public void setRequest_upload_file_path(String request_upload_file_path) {
        this.request_upload_file_path = request_upload_file_path;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public void setResult_class(Class result_class) {
        this.result_class = result_class;
    }

    public void setResult_route(Integer result_route) {
        this.result_route = result_route;
    }

    public void setResult_route_receiver_id(String result_route_receiver_id) {
        this.result_route_receiver_id = result_route_receiver_id;
    }
}
